package com.gk.essh.core.lock;

/**
 * Description:该接口用于实现不同加锁，如进程，线程加锁的不同实现
 * 
 */
public interface ISourceThreadLock {
	
	/**
	 * 加锁
	 * @param target 加锁目标
	 * @return 释放锁需要的参数
	 */
	public int lock(String target) throws LockException;
	
	/**
	 * 尝试加锁，不等待
	 * @param target 加锁目标
	 * @return 释放锁需要的参数
	 */
	public int tryLock(String target) throws LockException;
	
	/**
	 * 尝试加锁，等待
	 * @param target 加锁目标
	 * @param waitTime 等待时间，单位/豪秒
	 * @return 释放锁需要的参数
	 */
	public int tryLock(String target, long waitTime) throws LockException;
	
	/**
	 * 释放锁
	 * @param target 加锁目标
	 */
	public void unLock(String target) throws LockException;
}
