/*
 * Hands out JVM-local locks. Each method takes threadSourceLock for the target; a negative count
 * means failure or already held, and a positive count is rejected as a nested acquire. A fresh
 * hold is wrapped in a ThreadSourceLock tied to the inherited expire-time disposer.
 * threadSourceLock must be set first.
 */
package com.gk.essh.core.lock.thread;

import com.gk.essh.core.lock.ExpireLockBuilder;
import com.gk.essh.core.lock.HasLockedException;
import com.gk.essh.core.lock.ILock;
import com.gk.essh.core.lock.ISourceThreadLock;
import com.gk.essh.core.lock.LockException;
import com.gk.essh.core.lock.NestedLockException;

/**
 * 使用当前jvm内部锁
 */
public class ThreadLockBuilder extends ExpireLockBuilder {
	// 内部创建过程锁
	private ISourceThreadLock threadSourceLock;

	public ILock lockNoExpire(String target) throws LockException {
		int count = threadSourceLock.lock(target);
		if (count < 0) {
			throw new LockException(target, "thread lock fails");
		} else if (count > 0) {
			// The count is appended directly to the message with no space.
			throw new NestedLockException(target, "thread lock is not support nested" + count);
		}
		return new ThreadSourceLock(target, threadSourceLock, getExpireTimeDispose());
	}

	public ILock tryLockNoExpire(String target) throws LockException {
		int count = threadSourceLock.tryLock(target);
		if (count < 0) {
			throw new HasLockedException((short) 1, target, "thread tryLock has locked");
		} else if (count > 0) {
			throw new NestedLockException(target, "thread lock is not support nested" + count);
		}
		return new ThreadSourceLock(target, threadSourceLock, getExpireTimeDispose());
	}

	public ILock tryLockNoExpire(String target, long waitTime) throws LockException {
		// The whole waitTime goes to the thread lock, since there is no file stage here.
		int count = threadSourceLock.tryLock(target, waitTime);
		if (count < 0) {
			throw new HasLockedException((short) 1, target, "thread tryLock wait has locked");
		} else if (count > 0) {
			throw new NestedLockException(target, "thread lock is not support nested");
		}
		return new ThreadSourceLock(target, threadSourceLock, getExpireTimeDispose());
	}

	public void setThreadSourceLock(ISourceThreadLock threadSourceLock) {
		this.threadSourceLock = threadSourceLock;
	}

}
