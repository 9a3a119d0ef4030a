/*
 * Reports and controls thread-mode lock state for a management bean, built on a ThreadLockBuilder
 * passed in at construction. Most queries go through getDispose, which yields the builder's expiry
 * handler only when it is an ExpireTimeDispose; otherwise they return false, zero, an empty map or
 * do nothing. Remaining times come from subtracting a millisecond reading of System.nanoTime from
 * the handler's stored values.
 */
package com.gk.essh.monitor.mbean.lock.thread;

import com.gk.essh.core.lock.ExpireTimeDispose;
import com.gk.essh.core.lock.IExpireTimeDispose;
import com.gk.essh.core.lock.ILock;
import com.gk.essh.core.lock.LockException;
import com.gk.essh.core.lock.Locks;
import com.gk.essh.core.lock.thread.ThreadLockBuilder;
import com.gk.essh.monitor.mbean.lock.LockMBean;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ThreadLockMBean extends LockMBean implements IThreadLockMBean {
 
	
	ThreadLockBuilder lockBuilder;
	public ThreadLockMBean(ThreadLockBuilder lockBuilder){
		this.lockBuilder=lockBuilder;
	}
	
	@Override
	public String getLockMode() {
		return "thread";
	}


	
	
	@Override
	public boolean targetHasLocked(String target) throws LockException {
		ILock lock=null;
		try {
			lock=lockBuilder.tryLock(target, 1);
		} catch (LockException e) {
			return true;
		}finally{
			Locks.unLock(lock);
		}
		return false;
	}
	
	@Override
	public boolean getIsExpireTimeDisposeStart() {
		ExpireTimeDispose dispose=getDispose();
		if(dispose==null){
			return false;
		}
		return dispose.isOnStart();
	}

	
	@Override
	public Long getMinExpireDispose() {
		ExpireTimeDispose dispose=getDispose();
		if(dispose==null){
			return 0l;
		}
		
		// For example, a minimum expiry of 5000 with now at 3000 returns 2000.
		long now=System.nanoTime()/1000/1000;
		return dispose.getMinExpire()-now;
	}


	/**
	 * Returns null when the builder's handler is null or of another type.
	 */
	private ExpireTimeDispose getDispose() {
		IExpireTimeDispose dispose=lockBuilder.getExpireTimeDispose();
		if(!(dispose instanceof ExpireTimeDispose)){
			return null;
		}
		return (ExpireTimeDispose) dispose;
	}

	@Override
	public void releaseLock(String target) throws LockException {
		// A blank target, or no ExpireTimeDispose, makes this a no-op.
		if(StringUtils.isBlank(target)){
			return;
		}
		
		ExpireTimeDispose dispose=getDispose();
		if(dispose==null){
			return;
		}
		Map<ILock, Long> lockMap=dispose.getLockMap();
		Iterator<ILock> iterator=lockMap.keySet().iterator();
		while (iterator.hasNext()) {
			ILock lock = iterator.next();
			// Only the first lock whose target matches is unlocked.
			if(target.equals(lock.getTarget())){
				lock.unLock();
				break;
			}
		}
	}

	@Override
	public Map<String, String> getCurrentProcessLockInfoAndExpireTimes() {
		ExpireTimeDispose dispose=getDispose();
		if(dispose==null){
			return Collections.EMPTY_MAP;
		}
		Map<ILock, Long> lockMap=dispose.getLockMap();
		if(CollectionUtils.isEmpty(lockMap)){
			return Collections.EMPTY_MAP;
		}
		Map<String,String> map=new HashMap<>();
		
		long now=System.nanoTime()/1000/1000;
		Iterator<Entry<ILock, Long>> iterator=lockMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<ILock, Long> entry = iterator.next();
			// Each value becomes a remaining-time string such as "1500ms". Locks sharing a target
			// overwrite each other, so the last one iterated wins.
			map.put(entry.getKey().getTarget(), (entry.getValue()-now)+"ms");
		}
		return map;
	}

}
