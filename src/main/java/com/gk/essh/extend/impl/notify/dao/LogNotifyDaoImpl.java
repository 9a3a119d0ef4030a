/*
 * Hibernate-backed LogNotify DAO. Both paged queries turn each name/value pair into an equality
 * restriction, always add a status-is-normal restriction, sort by one property, and page with
 * first-result and max-results. Deletions by id and by age run as HQL bulk deletes. The resend
 * lookup runs raw SQL on the log_notify table and returns distinct event values as strings.
 */
package com.gk.essh.extend.impl.notify.dao;

import com.gk.essh.extend.entity.LogNotify;
import com.gk.extend.hibernate.dao.HibernateEntityDao;
import com.gk.extend.hibernate.entity.DataStatusType;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class LogNotifyDaoImpl extends HibernateEntityDao<LogNotify> implements
		ILogNotifyDao<LogNotify>{

	private static final long serialVersionUID = 1L;

	public void deleteByIds(List<Long> ids) {
		// Returns early on a null or empty list, so no IN clause without values is sent.
		if (CollectionUtils.isEmpty(ids)) {
			return;
		}
		String hql = "delete from LogNotify where id in (:ids)";
		super.createQuery(hql).setParameterList("ids", ids).executeUpdate();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<LogNotify> queryPage(String[] paramNames, Object[] values,
			int start, int limit, String order, boolean asc) {
		Criteria criteria = super.createCriteria();
		// Names and values pair by index, so values needs at least as many entries as paramNames.
		// An empty name throws IllegalArgumentException before any query runs.
		for (int i = 0; i < paramNames.length; i++) {
			if (StringUtils.isEmpty(paramNames[i])) {
				throw new IllegalArgumentException(
						"property name can not be empty.");
			}
			criteria.add(Restrictions.eq(paramNames[i], values[i]));
		}
		// Only rows in normal status are returned, whatever filters the caller passes.
		criteria.add(Restrictions.eq("status", DataStatusType.NORMAL.getNumber()));
		if (asc) {
			criteria.addOrder(Order.asc(order));
		} else {
			criteria.addOrder(Order.desc(order));
		}
		// Hibernate's first result is a zero-based row offset. With start 0 and limit 500, rows 1
		// to 500 in sort order are returned.
		criteria.setFirstResult(start);
		criteria.setMaxResults(limit);
		return criteria.list();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<LogNotify> queryPage(String paramName, Object values,
			int start, int limit, String order, boolean asc) {
		Criteria criteria = super.createCriteria();
		criteria.add(Restrictions.eq(paramName, values));
		criteria.add(Restrictions.eq("status", DataStatusType.NORMAL.getNumber()));
		if (asc) {
			criteria.addOrder(Order.asc(order));
		} else {
			criteria.addOrder(Order.desc(order));
		}
		criteria.setFirstResult(start);
		criteria.setMaxResults(limit);
		return criteria.list();
	}

	public void cleanExpireData(int expire) {
		// An expire of zero or less turns cleanup off instead of deleting recent or future rows.
		if (expire <= 0) {
			return;
		}
		Date date = super.getSysDate();
		// The long literal makes the product a long, so large day counts cannot overflow int. For
		// example, expire 7 gives 7 × 86,400,000 = 604,800,000 ms before the current time.
		date = new Date(date.getTime() - expire * (24 * 60 * 60 * 1000L));
		String hql = "delete from LogNotify where createTime < :cTime";
		super.createQuery(hql).setParameter("cTime", date).executeUpdate();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List queryReSendNotify() {
		
		List<String> result=new ArrayList<String>();
		StringBuffer sql = new StringBuffer(256);
		// Selects each distinct c_event value among rows whose i_status column is 0.
		sql.append("select distinct(c_event) from log_notify where i_status=0");
		List eventList = super.createSQLQuery(sql.toString()).list();
		if (CollectionUtils.isEmpty(eventList)) {
			return result;
		}
		for (Object obj : eventList) {
			// a single-column SQL query yields plain values rather than Object[] rows
			Object event = obj instanceof Object[] ? ((Object[]) obj)[0] : obj;
			// String.valueOf turns a null event into the text "null" instead of throwing.
			result.add(String.valueOf(event));
		}
		return result;
	}

}
