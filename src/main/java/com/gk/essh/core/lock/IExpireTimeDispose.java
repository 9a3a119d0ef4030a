/*
 * Contract through which add hands a lock over with an expiry and remove withdraws it.
 */
package com.gk.essh.core.lock;

public interface IExpireTimeDispose {
	
	public void add(ILock lock, int expireTime);
	
	public void remove(ILock lock);

}
