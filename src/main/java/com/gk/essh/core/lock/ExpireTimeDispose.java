/*
 * Tracks each registered lock against an absolute deadline in milliseconds and unlocks it once
 * that deadline passes. add stores the deadline, lowers the shared earliest deadline, wakes the
 * watcher and starts a background thread on first use; remove drops an entry and wakes the watcher
 * if that entry held the earliest deadline. The watcher waits on a shared monitor until the
 * earliest deadline, then sweeps out expired entries, recomputes the minimum and stops when
 * nothing is pending.
 */
package com.gk.essh.core.lock;

import com.gk.essh.core.lock.db.DBSourceLock;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpireTimeDispose implements IExpireTimeDispose, Runnable {
	private static final Logger LOG = LoggerFactory.getLogger(ExpireTimeDispose.class);
	
	private final Map<ILock, Long> lockMap = new ConcurrentHashMap<ILock, Long>();


	private final Object object = new Object();
	private volatile long minExpire = 0;
	private volatile boolean onStart = false;
	private volatile boolean onNowAdd = false;
	
	

	/**
	 * @return the lockMap
	 */
	public Map<ILock, Long> getLockMap() {
		return lockMap;
	}

	/**
	 * @return the minExpire
	 */
	public long getMinExpire() {
		return minExpire;
	}

	/**
	 * @return the onStart
	 */
	public boolean isOnStart() {
		return onStart;
	}

	/**
	 * @return the onNowAdd
	 */
	public boolean isOnNowAdd() {
		return onNowAdd;
	}

	@Override
	public void add(ILock lock, int expireTime) {
		// Deadline uses the monotonic clock in milliseconds plus seconds times 1000; for example,
		// now 5000 ms and expireTime 3 give 8000.
		long expire = System.nanoTime() / 1000000 + expireTime * 1000;
		lockMap.put(lock, expire);
		// Marks an arrival so a sweep running concurrently does not shut the watcher down.
		onNowAdd = true;
		if (LOG.isDebugEnabled()) {
			LOG.debug("add target:{},expireTime:{},targetId:{}", new Object[] { lock.getTarget(), expireTime, lock instanceof DBSourceLock ? ((DBSourceLock) lock).getTargetId() : -1L });
			LOG.debug("synchronized object minExpire:{},expire{}", new Object[] { minExpire, expire });
		}
		// A minExpire below 1 means no deadline is pending, so the new one becomes the minimum.
		if (minExpire < 1 || expire < minExpire) {
			minExpire = expire;
			synchronized (object) {
				object.notify();
			}
			LOG.debug("notify object");
		}

		if (!onStart) {
			onStart = true;
			Thread thread = new Thread(this);
			thread.start();
			LOG.debug("thread start");
		}

	}

	@Override
	public void remove(ILock lock) {
		Long expire = lockMap.get(lock);
		lockMap.remove(lock);
		if (LOG.isDebugEnabled()) {
			LOG.debug("remove target:{},targetId:{}", new Object[] { lock.getTarget(), lock instanceof DBSourceLock ? ((DBSourceLock) lock).getTargetId() : -1L });
			LOG.debug("synchronized object minExpire:{},expire{}", new Object[] { minExpire, expire });
		}
		// The watcher is woken only when the removed entry held the earliest deadline, so it can
		// recompute.
		if (expire != null && expire.longValue() == minExpire) {
			synchronized (object) {
				object.notify();
			}
			LOG.debug("notify object");
		}
	}

	@Override
	public void run() {

		// 时间单位毫秒
		long current;
		synchronized (object) {

			while (onStart) {
				onNowAdd = false;
				current = System.nanoTime() / 1000000;
				if (minExpire - current > 0) {
					try {
						// Waits 10 ms past the deadline so the entry is strictly older than
						// current under the < check; for example, deadline 8000 and current 7990
						// give a 20 ms wait.
						long times = (minExpire - current)+10;
						LOG.debug("wait time {}ms",times);
						object.wait(times);
					} catch (InterruptedException e) {
						LOG.warn("wait exception", e);
					}

				}

				current = System.nanoTime() / 1000000;
				long newMinExpire = 0;

				for (Iterator<Map.Entry<ILock, Long>> iterator = lockMap.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry<ILock, Long> entry = iterator.next();
					long expire = entry.getValue();
					if (expire < current) {
						iterator.remove();
						try {
							ILock lock = entry.getKey();
							if (LOG.isDebugEnabled()) {
								LOG.debug("remove target:{},targetId:{}", new Object[] { lock.getTarget(), lock instanceof DBSourceLock ? ((DBSourceLock) lock).getTargetId() : -1L });
								LOG.debug("synchronized object minExpire:{},expire{}", new Object[] { minExpire, expire });
							}
							// Per IThreadLocalLock's contract, passing false releases the lock
							// without requiring its count to reach zero.
							if(lock instanceof IThreadLocalLock){
								((IThreadLocalLock) lock).unLock(false); //如果未释放，手动回收释放	
							}else{
								lock.unLock(); //如果未释放，手动回收释放
							}
						} catch (LockException e) {
							LOG.warn("unLock exception", e);
						}

					} else {
						if(newMinExpire<1||expire < newMinExpire){
							newMinExpire = expire;
						}
					}

				}

				minExpire = newMinExpire;
				// Clearing onStart lets a later add start a fresh watcher thread.
				if (!onNowAdd && minExpire < 1 && lockMap.size() < 1) {
					onStart = false;
				}

			}
		}
		LOG.debug("thread stop");
	}

}
