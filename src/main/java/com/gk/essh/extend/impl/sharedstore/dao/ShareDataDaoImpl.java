/*
 * Reads and deletes ShareData rows through Hibernate by fetching non-deleted rows whose key starts
 * with a prefix, deleting a key together with its dot-separated child keys, and purging rows whose
 * expiry time has passed.
 */
package com.gk.essh.extend.impl.sharedstore.dao;

import com.gk.essh.extend.entity.ShareData;
import com.gk.extend.hibernate.dao.HibernateEntityDao;
import com.gk.extend.hibernate.entity.DataStatusType;

import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class ShareDataDaoImpl extends HibernateEntityDao<ShareData> implements IShareDataDao<ShareData> {

	private static final long serialVersionUID = 1L;

	@Override
	public List<ShareData> getBigdata(String key) {
		// Rows whose status is DELETE are excluded, and MatchMode.START turns the key into a
		// prefix match ("key%").
		Criterion [] params = new Criterion[]{
				Restrictions.not(Restrictions.eq("status", DataStatusType.DELETE.getNumber())),
				Restrictions.like("key", key, MatchMode.START)};
		Criteria criteria = super.createCriteria(params);
		criteria.addOrder(Order.asc("id"));
		return criteria.list();
	}

	@Override
	public void deleteBigData(String key) {
		String hql = "delete from ShareData where key=? or key like ? escape '!'";
		
		// Key "a.b" deletes "a.b" and "a.b.x" but not "a.bc"; the escaped key makes "a_b" match
		// only a literal underscore.
		this.createQuery(hql,  new Object[]{ key, escapeLike(key)+".%"}).executeUpdate();
	}

	private static String escapeLike(String value) {
		// "!" is doubled first, so the escape characters added by the later replaces are not
		// escaped again.
		return value.replace("!", "!!").replace("%", "!%").replace("_", "!_");
	}

	@Override
	public void clearStatusExpired(Date expireDate) {
		
		// Only rows whose expireTime is strictly before expireDate are deleted; rows equal to it
		// remain.
		String hql = "delete from ShareData where expireTime<:expireDate";
		Query query = this.getSession().createQuery(hql).setDate("expireDate", expireDate);
		query.executeUpdate();
	}

}
