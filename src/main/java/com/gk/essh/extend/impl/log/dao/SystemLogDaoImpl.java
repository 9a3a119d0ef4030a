/*
 * Queries and deletes SystemLog rows through Hibernate. The three paged finders build a Criteria
 * that keeps only rows whose status equals the normal data status. Each adds its own restrictions
 * and then passes the Criteria, with start and limit, to the page template. The search finder
 * delegates all optional filtering and ordering to the private createCriteria helper. findLastLog
 * and both delete methods instead issue HQL against the entity class name and apply no status
 * condition.
 */
package com.gk.essh.extend.impl.log.dao;

import com.gk.essh.extend.entity.SystemLog;
import com.gk.essh.www.action.IOrder;
import com.gk.extend.hibernate.dao.HibernateEntityDao;
import com.gk.extend.hibernate.entity.DataStatusType;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.StringUtils;
import com.sys.core.util.bean.Page;

import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class SystemLogDaoImpl extends HibernateEntityDao<SystemLog> implements ISystemLogDao<SystemLog> {

    private static final long serialVersionUID = 1L;

    @Override
    public Page findByPage(int start, int limit, Integer systemLogType, String operateObject,
            String serverIndexCode, String content, Date startTime, Date endTime, IOrder sort) {

        // Every optional filter and the sort order are applied inside the helper, so this method
        // only adds paging.
        Criteria criteria = createCriteria(systemLogType, operateObject, serverIndexCode, content,
                startTime, endTime, sort);

        return this.getPageHibernateTemplate().pageByCriteria(criteria, start, limit);
    }

    @Override
    public SystemLog findLastLog(Date dateTime) {
        // The entity's fully qualified class name serves as the HQL entity name, so the query
        // follows whatever class the base DAO reports.
        StringBuffer hql = new StringBuffer("FROM ");
        hql.append(this.getEntityClass().getName());
        hql.append(" WHERE createTime < ? order by createTime desc");
        Query query = this.createQuery(hql.toString());
        query.setTimestamp(0, dateTime);
        // Descending time order with a single result yields the newest log strictly before
        // dateTime; an empty result returns null rather than throwing.
        query.setFirstResult(0);
        query.setMaxResults(1);
        List<SystemLog> systemLogs = query.list();
        if (CollectionUtils.isNotEmpty(systemLogs)) {
            return systemLogs.get(0);
        }
        return null;
    }

    @Override
    public Page findBetweenId(int start, int limit, long startId, long endId) {
        Criterion[] params = { Restrictions.eq("status", DataStatusType.NORMAL.getNumber()) };
        Criteria criteria = this.createCriteria(params);
        // Hibernate's between is inclusive at both ends, so rows whose id equals startId or endId
        // are included.
        criteria.add(Restrictions.between("id", startId, endId));
        return this.getPageHibernateTemplate().pageByCriteria(criteria, start, limit);
    }

    @Override
    public Page findBetweenTime(int start, int limit, Date startTime, Date endTime) {
        Criterion[] params = { Restrictions.eq("status", DataStatusType.NORMAL.getNumber()) };
        Criteria criteria = this.createCriteria(params);
        // Both time bounds are inclusive here as well, unlike the single-bound case in the search
        // helper.
        criteria.add(Restrictions.between("createTime", startTime, endTime));
        return this.getPageHibernateTemplate().pageByCriteria(criteria, start, limit);
    }

    @Override
    public boolean deleteLog(long id) {
        StringBuffer hql = new StringBuffer("DELETE FROM ");
        hql.append(this.getEntityClass().getName());
        hql.append(" WHERE id <=:id");
        Query query = this.createQuery(hql.toString());
        query.setLong("id", id);
        // executeUpdate returns the number of affected rows, so false means no row matched.
        return query.executeUpdate() > 0;
    }

    @Override
    public boolean deleteBeforeTime(Date time) {
        StringBuffer hql = new StringBuffer("DELETE FROM ");
        hql.append(this.getEntityClass().getName());
        hql.append(" WHERE createTime < ?");
        Query query = this.createQuery(hql.toString());
        query.setDate(0, time);
        return query.executeUpdate() > 0;
    }

    private Criteria createCriteria(Integer systemLogType, String operateObject,
            String serverIndexCode, String content, Date startTime, Date endTime, IOrder sort) {
        // Rows whose status is not the normal value are excluded before any caller filter is
        // applied.
        Criterion[] params = { Restrictions.eq("status", DataStatusType.NORMAL.getNumber()) };
        Criteria criteria = this.createCriteria(params);
        if (systemLogType != null) {
            criteria.add(Restrictions.eq("systemLogType", systemLogType));
        }
        if (StringUtils.isNotBlank(operateObject)) {
            // Each text filter is a case-insensitive substring match on a value first passed
            // through the MySQL like-parameter translation; a null or blank string adds no
            // condition.
            criteria.add(Restrictions.like("operateObjectValues",
                    SQLTranslateUtils.getMysqlLikeParamTranslateStr(operateObject),
                    MatchMode.ANYWHERE).ignoreCase());
        }
        if (StringUtils.isNotBlank(serverIndexCode)) {
            criteria.add(Restrictions.like("serverIndexCode",
                    SQLTranslateUtils.getMysqlLikeParamTranslateStr(serverIndexCode),
                    MatchMode.ANYWHERE).ignoreCase());
        }
        if (StringUtils.isNotBlank(content)) {
            criteria.add(Restrictions.like("content",
                    SQLTranslateUtils.getMysqlLikeParamTranslateStr(content), MatchMode.ANYWHERE)
                    .ignoreCase());
        }
        // With both bounds the range is inclusive; with only one bound the comparison is strict,
        // so a startTime alone matches logs created after it but not at it.
        if (startTime != null && endTime != null) {
            criteria.add(Restrictions.between("createTime", startTime, endTime));
        } else if (startTime != null) {
            criteria.add(Restrictions.gt("createTime", startTime));
        } else if (endTime != null) {
            criteria.add(Restrictions.lt("createTime", endTime));
        }
        if (sort != null) {
            // Only the exact string "ASC" sorts ascending; "asc" or any other value sorts
            // descending on the named property.
            if ("ASC".equals(sort.getOrder())) {
                criteria.addOrder(Order.asc(sort.getName()));
            } else {
                criteria.addOrder(Order.desc(sort.getName()));
            }
        } else {
            // Without a sort argument the newest logs come first.
            criteria.addOrder(Order.desc("createTime"));
        }
        return criteria;
    }
}
