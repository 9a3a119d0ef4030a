/*
 * Base lock builder that supplies the single-argument lock and tryLock forms by passing the stored
 * expireTime to the subclass overloads. lock and the waiting tryLock wrap that call in
 * LockStatistics.startLock and endLock. endLock sits in a finally block, so it runs even when
 * locking throws. The non-waiting tryLock records no statistics.
 */
package com.gk.essh.core.lock;

public abstract class AbstractLockBuilder implements ILockBuilder {
	private static final int DEFAULT_EXPIRETIMES = 10; // 默认十秒过期
	private int expireTime = DEFAULT_EXPIRETIMES;

	public AbstractLockBuilder() {

	}

	/**
	 * The value is assigned before the check; a negative value throws LockConfigException, while
	 * zero is accepted.
	 */
	public AbstractLockBuilder(int expireTime) {
		this.expireTime = expireTime;
		if (expireTime < 0) {
			throw new LockConfigException("expireTime must gt 0");
		}
	}

	/**
	 * 加锁
	 * 
	 * @param target
	 *            加锁目标
	 */
	@Override
	public final ILock lock(String target) throws LockException {
		String result = LockStatistics.startLock(target);
		try {
			return lock(target, expireTime);
		} finally {
			LockStatistics.endLock(target, result);
		}
	}

	/**
	 * 尝试加锁，不等待
	 */
	@Override
	public final ILock tryLock(String target) throws LockException {
		// expireTime is an int, so this call picks tryLock(String, int) and not the waiting
		// tryLock(String, long) below.
		return tryLock(target, expireTime);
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
	public final ILock tryLock(String target, long waitTime)
			throws LockException {
		String result = LockStatistics.startLock(target);
		try {
			return tryLock(target, waitTime, expireTime);
		} finally {
			LockStatistics.endLock(target, result);
		}
	}

}
