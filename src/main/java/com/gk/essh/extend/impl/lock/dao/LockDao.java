/*
 * Hibernate implementation of the lock DAO. Lookups select the database's current_timestamp() with
 * each Lock, so expiry is judged on the database clock. Both lookups return null instead of an
 * empty result.
 */
package com.gk.essh.extend.impl.lock.dao;

import com.gk.essh.extend.entity.Lock;
import com.gk.extend.hibernate.dao.HibernateEntityDao;
import com.sys.core.util.CollectionUtils;

import java.util.List;

import org.hibernate.Query;

public class LockDao extends HibernateEntityDao<Lock> implements ILockDao{

	private static final long serialVersionUID = 5257870321882791538L;

	@Override
	public Object[] getByTarget(String target) {
		String hql = "select current_timestamp(),lock from Lock lock where lock.target=?";
		List<Object[]> list = super.getHibernateTemplate().find(hql, target);
		if(CollectionUtils.isEmpty(list)){
			return null;
		}else{
			// Only the first row is returned when several locks have the same target.
			return list.get(0);
		}
	}

	@Override
	public List<Object[]> findByTargets(String[] targets) {
		String hql = "select current_timestamp(),lock from Lock lock where lock.target in (:targets)";
		Query query = super.getSession().createQuery(hql.toString());
		query.setParameterList("targets", targets);
		List<Object[]> list = query.list();
		if(CollectionUtils.isEmpty(list)){
			return null;
		}else{
			return list;
		}
		
	}
	
	@Override
	public Long save(String target, long expire) {
		Lock lock = new Lock(target, expire);
		// The cast relies on the Lock id being a Long.
		return (Long)super.save(lock);
	}

	@Override
	public boolean updateTime(String target) {
		// Returns true when at least one row for the target was updated; false means no Lock row
		// exists for that target.
		String hql = "update Lock lock set lock.updateTime = current_timestamp() where target = :target";
		Query query = super.getSession().createQuery(hql);
		query.setString("target", target);
		return query.executeUpdate()>0;
	}



}
