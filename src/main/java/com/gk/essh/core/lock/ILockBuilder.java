package com.gk.essh.core.lock;

public interface ILockBuilder {
	
	
	/**
	 * 加锁
	 * @param target 加锁目标
	 */
	public ILock lock(String target) throws LockException;
	
	public ILock lock(String target, int expireTime) throws LockException;
	
	
	/**
	 * 尝试加锁，不等待
	 */
	public ILock tryLock(String target) throws LockException;
	
	/**
	 * 尝试加锁，等待
	 * @param target 加锁目标
	 * @param waitTime 等待时间，单位/豪秒
	 */
	public ILock tryLock(String target, long waitTime) throws LockException;
	
	/**
	 * 尝试加锁，不等待
	 * @param target 加锁目标
	 * @param expireTime 过期时间，单位/秒
	 */
	public ILock tryLock(String target, int expireTime) throws LockException;
	
	/**
	 * 尝试加锁，等待
	 * @param target 加锁目标
	 * @param waitTime 等待时间，单位/豪秒
	 * @param expireTime 过期时间，单位/秒
	 */
	public ILock tryLock(String target, long waitTime, int expireTime) throws LockException;
}
