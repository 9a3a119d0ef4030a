/*
 * Represents one thread-lock hold on a target. It records the acquisition in LockStatistics when
 * built and releases through threadSourceLock, with the same two-flag scheme as FileSourceLock but
 * no close step that can fail.
 */
package com.gk.essh.core.lock.thread;

import com.gk.essh.core.lock.IExpireTimeDispose;
import com.gk.essh.core.lock.ILock;
import com.gk.essh.core.lock.ISourceThreadLock;
import com.gk.essh.core.lock.IThreadLocalLock;
import com.gk.essh.core.lock.LockException;
import com.gk.essh.core.lock.LockStatistics;

public class ThreadSourceLock implements ILock, IThreadLocalLock {
	private IExpireTimeDispose expireTimeDispose;
	private String target;
	private ISourceThreadLock threadSourceLock;
	private volatile boolean hasUnLock;
	private boolean hasUnThreadLocalLock;

	protected ThreadSourceLock(String target, ISourceThreadLock threadSourceLock,
			IExpireTimeDispose expireTimeDispose) {
		this.target = target;
		this.threadSourceLock = threadSourceLock;
		hasUnLock = false;
		hasUnThreadLocalLock = false;
		this.expireTimeDispose = expireTimeDispose;
		LockStatistics.recordSuccess(target);
	}

	@Override
	public String getTarget() {
		return target;
	}

	@Override
	public void unLock() throws LockException {
		unLock(true);
	}

	@Override
	public void unLock(boolean isCurrent) throws LockException {
		// An earlier release from another thread leaves hasUnThreadLocalLock false, so the owner's
		// own call still unlocks once for its thread.
		if (hasUnLock) {
			if (isCurrent) {
				if (!hasUnThreadLocalLock) {
					threadSourceLock.unLock(target);
					hasUnThreadLocalLock = true;
				}
			}
			return;
		}
		// Deregisters from expiry before unlocking, and there is no failure path, so the first
		// call always completes the release.
		expireTimeDispose.remove(this);
		threadSourceLock.unLock(target);
		hasUnLock = true;
		if (isCurrent) {
			hasUnThreadLocalLock = true;
		}
	}

	@Override
	public boolean hasUnLocked() {
		return hasUnLock;
	}

}
