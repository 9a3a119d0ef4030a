/*
 * Checked exception that records which lock target it concerns.
 */
package com.gk.essh.core.lock;

public class LockException extends Exception {

	private static final long serialVersionUID = -2146757050700545760L;
	
	private String target;
	
	public LockException(String target) {

		super();
		
		this.target = target;
		
		// parse runs inside the constructor after target is set, so every LockException and
		// subclass is reported, before any subclass fields are set.
		LockStatistics.parse(this);
	}
	
	public LockException(String target, String message, Exception e){
		
		super(message, e);
		
		this.target = target;
		
		LockStatistics.parse(this);
	}
	
	public LockException(String target, String message ){
		
		super(message);
		
		this.target = target;
		
		LockStatistics.parse(this);
	}
	
	public LockException(String target, Exception e) {

		// Takes its message from e, so e must not be null.
		super(e.getMessage(), e);
		
		this.target = target;
		
		LockStatistics.parse(this);
	}

	/**
	 * @return the target
	 */
	public String getTarget() {
		return target;
	}



}
