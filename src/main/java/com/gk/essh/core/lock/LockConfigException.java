/*
 * Unchecked exception for bad lock settings; AbstractLockBuilder throws it for a negative
 * expireTime.
 */
package com.gk.essh.core.lock;

public class LockConfigException extends RuntimeException {

	private static final long serialVersionUID = 1760584889298073781L;

	public LockConfigException() {
 
	}
	
	public LockConfigException(String message, Exception e) {
		
		super(message, e);
		
	}
	
	public LockConfigException(String message) {
		
		super(message);
		
	}
	
	public LockConfigException( Exception e) {
		
		// Copies the cause's message, so e must not be null.
		super(e.getMessage(), e);
		
	}
	
	
}
