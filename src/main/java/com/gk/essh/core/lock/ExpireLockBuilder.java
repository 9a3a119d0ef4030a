/*
 * Makes locks that have no expiry of their own expire. Subclasses implement the three NoExpire
 * methods. Each lock or tryLock override here calls the matching one, turns a null result into
 * LockException, then registers the lock with expireTimeDispose before returning it.
 * expireTimeDispose must be set before the first lock call, otherwise a NullPointerException
 * follows after the lock is already taken.
 */
package com.gk.essh.core.lock;

public abstract class ExpireLockBuilder extends AbstractLockBuilder {
	
	/**
	 * Receives every lock handed out here; ExpireTimeDispose reads expireTime as seconds.
	 */
	private  IExpireTimeDispose expireTimeDispose;
	

	public ExpireLockBuilder() {
		super();
	}

	public ExpireLockBuilder(int expireTime) {
		super(expireTime);
	}

	protected abstract ILock lockNoExpire(String target) throws LockException;
	
	protected abstract ILock tryLockNoExpire(String target) throws LockException;
	
	protected abstract ILock tryLockNoExpire(String target, long waitTime) throws LockException;

	/**
	 * 加锁
	 * 
	 * @param target
	 *            加锁目标
	 */
	@Override
	public ILock lock(String target, int expireTime) throws LockException {
		ILock lock = lockNoExpire(target);
		// Callers never receive null: a null from the subclass surfaces as LockException carrying
		// the target.
		if (lock == null) {
			throw new LockException(target, "lock null fails");
		}
		// The lock is registered only once it is held, so an exception from lockNoExpire leaves
		// nothing to expire.
		expireTimeDispose.add(lock, expireTime);
		return lock;

	}

	/**
	 * 尝试加锁，不等待
	 */
	@Override
	public ILock tryLock(String target, int expireTime) throws LockException {


		ILock lock = tryLockNoExpire(target);
		if (lock == null) {
			throw new LockException(target, "lock null fails");
		}
		expireTimeDispose.add(lock, expireTime);

		return lock;
	}

	/**
	 * 尝试加锁，等待
	 * 
	 * @param target
	 *            加锁目标
	 * @param waitTime
	 *            等待时间，单位/豪秒
	 */
	@Override
	public ILock tryLock(String target, long waitTime, int expireTime)
			throws LockException {


		ILock lock = tryLockNoExpire(target, waitTime);
		if (lock == null) {
			throw new LockException(target, "lock null fails");
		}
		expireTimeDispose.add(lock, expireTime);
		return lock;
	}

	/**
	 * @param expireTimeDispose
	 *            the expireTimeDispose to set
	 */
	public void setExpireTimeDispose(IExpireTimeDispose expireTimeDispose) {
		this.expireTimeDispose = expireTimeDispose;
	}

	/**
	 * @return the expireTimeDispose
	 */
	public IExpireTimeDispose getExpireTimeDispose() {
		return expireTimeDispose;
	}

}
