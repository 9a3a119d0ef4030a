/*
 * A held lock on a named target that can be released and asked whether it was.
 */
package com.gk.essh.core.lock;

public interface ILock {
	
	public String getTarget();
	
	/**
	 * 释放锁
	 * @throws LockException unLock时出现异常抛出该异常
	 */
	public void unLock() throws LockException ;
	
	public boolean hasUnLocked();

}
