/*
 * Passes lock operations straight to an injected ILockDao, which must be set through setLockDao
 * before use. Only save alters results: a null id or any exception from the DAO becomes 0.
 */
package com.gk.essh.extend.impl.lock.service;

import com.gk.essh.extend.entity.Lock;
import com.gk.essh.extend.impl.lock.dao.ILockDao;

import java.util.List;

public class LockService implements ILockService{

	private ILockDao lockDao;

	@Override
	public long save(String target, long expire) {
		// Every exception is swallowed here, so callers see only the 0 result.
		try{
			Long result = lockDao.save(target, expire);
			return result==null?0:result;
		}catch(Exception e){
			return 0;
		}
	}

	@Override
	public boolean delete(Lock lock) {
		return lockDao.delete(lock);
	}
	
	@Override
	public boolean deleteById(Long id) {
		return lockDao.deleteById(id);
	}

	@Override
	public List<Object[]> findByTargets(String[] targets) {
		return lockDao.findByTargets(targets);
	}

	@Override
	public Object[] getByTarget(String target) {
		return lockDao.getByTarget(target);
	}


	public void setLockDao(ILockDao lockDao) {
		this.lockDao = lockDao;
	}
	
}
