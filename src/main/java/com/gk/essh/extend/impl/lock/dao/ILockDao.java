/*
 * Data access for Lock rows by target, where each lookup row pairs the database's current time
 * with the Lock and save returns the generated id.
 */
package com.gk.essh.extend.impl.lock.dao;

import com.gk.essh.extend.entity.Lock;
import com.gk.extend.hibernate.dao.IEntityDao;

import java.io.Serializable;
import java.util.List;

public interface ILockDao extends IEntityDao<Lock>,Serializable{

	public Object[] getByTarget(String target);
	
	public Long save(String target, long expire);
	
	public boolean updateTime(String target);
	
	public List<Object[]> findByTargets(String[] targets);
}
