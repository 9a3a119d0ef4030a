/*
 * Service over Lock rows that DBLockDispose calls to save, look up and delete locks by target or
 * id.
 */
package com.gk.essh.extend.impl.lock.service;

import com.gk.essh.extend.entity.Lock;

import java.util.List;

public interface ILockService {

	public long save(String target, long expire);
	
	public boolean delete(Lock lock);
	
	public boolean deleteById(Long id);
	
	public List<Object[]> findByTargets(String[] targets);
	
	public Object[] getByTarget(String target);
	
}
