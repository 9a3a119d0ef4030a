/*
 * Reads and purges OperationLog rows through Hibernate. The two search-form queries share
 * createCriteria, which always limits results to normal-status rows and adds the optional filters,
 * a time window and an order. Each caller then adds one business filter before paging. The alarm
 * query instead builds an HQL string by hand: every caller value passes through escapeHql and, for
 * like patterns, through SQLTranslateUtils first, and the result is paged with no bound
 * parameters. The purge methods delete OperationLogParams rows before their parent OperationLog
 * rows, and they split records by the authentication business value.
 */
package com.gk.essh.extend.impl.log.dao;

import com.gk.essh.extend.entity.OperationLog;
import com.gk.essh.www.action.IOrder;
import com.gk.extend.hibernate.dao.HibernateEntityDao;
import com.gk.extend.hibernate.entity.DataStatusType;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.DateFormatUtils;
import com.sys.core.util.StringUtils;
import com.sys.core.util.bean.Page;
import com.sys.core.util.exception.DateFormatErrorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class OperationLogDaoImpl extends HibernateEntityDao<OperationLog> implements IOperationLogDao<OperationLog> {

    private static final long serialVersionUID = 1L;

    /**
     * Returns one page of normal-status logs that match the optional filters. When business is not
     * blank, only that business is returned; a blank business leaves all businesses in.
     */
    @Override
    public Page findByPage(int start, int limit, List<Long> orgIds, String business, String act,
            String userIndexCode, String ip, String operateObject, String operateObjectOrg,
            String content, Date startTime, Date endTime, IOrder sort) {
        Criteria criteria = createCriteria(orgIds, act, userIndexCode, ip, operateObject,
                operateObjectOrg, content, startTime, endTime, sort);
        if (criteria != null && StringUtils.isNotBlank(business)) {
            criteria.add(Restrictions.eq("business", business));
        }
        return this.getPageHibernateTemplate().pageByCriteria(criteria, start, limit);
    }

    /**
     * Filters the same way as findByPage, except that a non-blank business is excluded rather than
     * required, so passing the authentication value lists every other kind of record.
     */
    @Override
    public Page findByPageNotAuth(int start, int limit, List<Long> orgIds, String business,
            String act, String userIndexCode, String ip, String operateObject,
            String operateObjectOrg, String content, Date startTime, Date endTime, IOrder sort) {

        Criteria criteria = createCriteria(orgIds, act, userIndexCode, ip, operateObject,
                operateObjectOrg, content, startTime, endTime, sort);
        if (criteria != null && StringUtils.isNotBlank(business)) {
            criteria.add(Restrictions.not(Restrictions.eq("business", business)));
        }
        return this.getPageHibernateTemplate().pageByCriteria(criteria, start, limit);
    }

    @Override
    public Page findByPageForAlarm(int start, int limit, List<String> types,
            ConditionBean operateObject, String operator, List<ConditionBean> conditions,
            String startTime, String endTime, IOrder sort) {

        // Every clause below opens with " and ", which relies on the status=0 condition to start
        // the where list. Values are inlined as quoted literals, so each caller string must go
        // through escapeHql.
        StringBuilder hql = new StringBuilder();
        hql.append(" from OperationLog log where log.status=0 ");
        if (CollectionUtils.isNotEmpty(types)) {
            // Quotes each type separately, so types A and B become in ('A','B').
            hql.append(" and log.operateObjectType in ('");
            List<String> quotedTypes = new ArrayList<String>();
            for (String type : types) {
                quotedTypes.add(escapeHql(type));
            }
            hql.append(StringUtils.join(quotedTypes.toArray(), "','"));
            hql.append("')");
        }

        if (operateObject != null) {
            // Object keys and values are compared in their bracketed form, so key k must equal
            // '[k]' exactly.
            hql.append(" and log.operateObjectKeys = '[");
            hql.append(escapeHql(operateObject.getKey()));
            hql.append("]'");

            if (operateObject.getConditionType() == ConditionBean.ConditionType.ANYWHERE) {
                hql.append(" and log.operateObjectValues like '%");
                // The value first has % and _ backslash-escaped, and then escapeHql doubles those
                // backslashes. So 10% becomes 10\\% inside the literal, which is read back as the
                // pattern 10\%.
                hql.append(escapeHql(SQLTranslateUtils.getMysqlLikeParamTranslateStr(operateObject
                        .getValue())));
                hql.append("%'");
            } else if (operateObject.getConditionType() == ConditionBean.ConditionType.START) {
                hql.append(" and log.operateObjectValues like '[");
                hql.append(escapeHql(SQLTranslateUtils.getMysqlLikeParamTranslateStr(operateObject
                        .getValue())));
                hql.append("%'");
            } else if (operateObject.getConditionType() == ConditionBean.ConditionType.END) {
                hql.append(" and log.operateObjectValues like '%");
                hql.append(escapeHql(SQLTranslateUtils.getMysqlLikeParamTranslateStr(operateObject
                        .getValue())));
                hql.append("]'");
            } else if (operateObject.getConditionType() == ConditionBean.ConditionType.EXACT) {
                hql.append(" and log.operateObjectValues = '[");
                hql.append(escapeHql(operateObject.getValue()));
                hql.append("]'");
            }
        }

        if (StringUtils.isNotBlank(operator)) {
            hql.append(" and log.operator like '%");
            hql.append(escapeHql(operator));
            hql.append("%'");
        }

        if (CollectionUtils.isNotEmpty(conditions)) {
            // Keeps only logs whose parameter rows satisfy the conditions. Each condition becomes
            // a parenthesized key/value test, and the tests are joined with and inside one
            // subquery over OperationLogParams.
            hql.append(" and log.id in ( select params.operationLogId from OperationLogParams params where ");
            int size = conditions.size();
            ConditionBean bean = null;
            for (int i = 0; i < size; i++) {
                bean = conditions.get(i);
                if (i > 0) {
                    hql.append(" and ");
                }
                // Unlike operateObject, parameter keys and values are matched without brackets.
                hql.append("(params.key = '");
                hql.append(escapeHql(bean.getKey()));
                hql.append("'");
                if (bean.getConditionType() == ConditionBean.ConditionType.ANYWHERE) {
                    hql.append(" and params.value like '%");
                    hql.append(escapeHql(SQLTranslateUtils.getMysqlLikeParamTranslateStr(bean.getValue())));
                    hql.append("%')");
                } else if (bean.getConditionType() == ConditionBean.ConditionType.START) {
                    hql.append(" and params.value like '");
                    hql.append(escapeHql(SQLTranslateUtils.getMysqlLikeParamTranslateStr(bean.getValue())));
                    hql.append("%')");
                } else if (bean.getConditionType() == ConditionBean.ConditionType.END) {
                    hql.append(" and params.value like '%");
                    hql.append(escapeHql(SQLTranslateUtils.getMysqlLikeParamTranslateStr(bean.getValue())));
                    hql.append("')");
                } else if (bean.getConditionType() == ConditionBean.ConditionType.EXACT) {
                    hql.append(" and params.value = '");
                    hql.append(escapeHql(bean.getValue()));
                    hql.append("')");
                }
            }
            hql.append(")");
        }

        // Time bounds arrive as strings and are inlined as literals. With neither bound, the
        // window runs from a fixed start timestamp to getSysDate() formatted as yyyy-MM-dd
        // HH:mm:ss.
        if (StringUtils.isNotBlank(startTime) && StringUtils.isNotBlank(endTime)) {
            hql.append(" and log.createTime between '");
            hql.append(escapeHql(startTime));
            hql.append("' and '");
            hql.append(escapeHql(endTime));
            hql.append("'");
        } else if (StringUtils.isNotBlank(startTime)) {
            hql.append(" and log.createTime >= '");
            hql.append(escapeHql(startTime));
            hql.append("'");
        } else if (StringUtils.isNotBlank(endTime)) {
            hql.append(" and log.createTime <= '");
            hql.append(escapeHql(endTime));
            hql.append("'");
        } else {
            hql.append(" and log.createTime between '");
            hql.append("2015-01-01 00:00:00");
            hql.append("' and '");
            hql.append(DateFormatUtils.format(this.getSysDate(), "yyyy-MM-dd HH:mm:ss"));
            hql.append("'");
        }

        // The sort name is appended straight into the HQL, so it is used only when isPropertyPath
        // accepts it. Otherwise, or with no sort, results come newest first. Any order other than
        // exactly ASC sorts descending.
        if (sort != null && isPropertyPath(sort.getName())) {
            if ("ASC".equals(sort.getOrder())) {
                hql.append(" order by log.");
                hql.append(sort.getName());
                hql.append(" asc");
            } else {
                hql.append(" order by log.");
                hql.append(sort.getName());
                hql.append(" desc");
            }
        } else {
            hql.append(" order by log.createTime desc");
        }

        return this.getPageHibernateTemplate().pageByHql(hql.toString(), null, start, limit);
    }

    /**
     * Pages normal-status logs created between the two dates and leaves out authentication
     * records. findAuthBetweenTime returns the complementary set.
     */
    @Override
    public Page findOperationBetweenTime(int start, int limit, Date startTime, Date endTime) {
        Criterion[] params = { Restrictions.eq("status", DataStatusType.NORMAL.getNumber()) };
        Criteria criteria = this.createCriteria(params);
        criteria.add(Restrictions.between("createTime", startTime, endTime));
        criteria.add(Restrictions.not(Restrictions.eq("business", "用户认证")));
        return this.getPageHibernateTemplate().pageByCriteria(criteria, start, limit);

    }

    @Override
    public Page findAuthBetweenTime(int start, int limit, Date startTime, Date endTime) {
        Criterion[] params = { Restrictions.eq("status", DataStatusType.NORMAL.getNumber()) };
        Criteria criteria = this.createCriteria(params);
        criteria.add(Restrictions.between("createTime", startTime, endTime));
        criteria.add(Restrictions.eq("business", "用户认证"));
        return this.getPageHibernateTemplate().pageByCriteria(criteria, start, limit);
    }

    /**
     * Deletes logs older than time that are not authentication records, sparing any whose remark
     * is in excludes. Returns true only when the main-table delete removes at least one row.
     */
    @Override
    public boolean deleteOperationBeforeTime(Date time, List<String> excludes) {
        // 级联删除日志明细表记录
        StringBuffer paramsHql = new StringBuffer("DELETE OperationLogParams");
        // Parameter rows go first because their subquery selects parent ids from OperationLog.
        // Deleting the parents first would leave that subquery empty and the parameter rows in
        // place.
        paramsHql
                .append(" WHERE operationLogId in (select p.id from OperationLog p where p.createTime < :createTime and p.business != :business ");
        // The not in clause and its setParameterList are guarded by the same check, so the named
        // parameter is bound exactly when it appears. A null or empty excludes list spares
        // nothing.
        if (CollectionUtils.isNotEmpty(excludes)) {
            paramsHql.append(" and p.remark not in(:excludes)");
        }
        paramsHql.append(")");
        Query paramsQuery = this.createQuery(paramsHql.toString());
        paramsQuery.setDate("createTime", time);
        paramsQuery.setString("business", "用户认证");
        if (CollectionUtils.isNotEmpty(excludes)) {
            paramsQuery.setParameterList("excludes", excludes);
        }
        paramsQuery.executeUpdate();

        // 删除主日志表记录
        StringBuffer hql = new StringBuffer("DELETE OperationLog");
        // Repeats the subquery's conditions so that both deletes target the same set of logs.
        hql.append(" WHERE createTime < :createTime and business != :business");
        if (CollectionUtils.isNotEmpty(excludes)) {
            hql.append(" and remark not in(:excludes)");
        }
        Query query = this.createQuery(hql.toString());
        query.setDate("createTime", time);
        query.setString("business", "用户认证");
        if (CollectionUtils.isNotEmpty(excludes)) {
            query.setParameterList("excludes", excludes);
        }
        // executeUpdate returns the affected row count. The count from the parameter delete is not
        // used.
        return query.executeUpdate() > 0;
    }

    @Override
    public boolean deleteAuthBeforeTime(Date time) {
        // 级联删除日志明细表记录
        StringBuffer paramsHql = new StringBuffer("DELETE OperationLogParams");
        paramsHql
                .append(" WHERE operationLogId in (select p.id from OperationLog p where p.createTime < :createTime and p.business = :business)");
        Query paramsQuery = this.createQuery(paramsHql.toString());
        paramsQuery.setDate("createTime", time);
        paramsQuery.setString("business", "用户认证");
        paramsQuery.executeUpdate();

        // 删除主日志表记录
        StringBuffer hql = new StringBuffer("DELETE OperationLog");
        hql.append(" WHERE createTime < :createTime and business = :business");
        Query query = this.createQuery(hql.toString());
        query.setDate("createTime", time);
        query.setString("business", "用户认证");
        return query.executeUpdate() > 0;
    }

    /**
     * Starts from normal-status rows and adds one restriction per non-blank argument, so null or
     * blank strings and null or empty lists impose nothing.
     */
    private Criteria createCriteria(List<Long> orgIds, String act, String userIndexCode, String ip,
            String operateObject, String operateObjectOrg, String content, Date startTime,
            Date endTime, IOrder sort) {
        Criterion[] params = { Restrictions.eq("status", DataStatusType.NORMAL.getNumber()) };
        Criteria criteria = this.createCriteria(params);
        if (CollectionUtils.isNotEmpty(orgIds)) {
            criteria.add(Restrictions.in("operatorOrgId", orgIds));
        }
        if (StringUtils.isNotBlank(act)) {
            // Like values are escaped with getMysqlLikeParamTranslateStr so that a user's % or _
            // matches literally, and MatchMode then adds its own wildcards. act and content are
            // matched anywhere, ip as a prefix.
            criteria.add(Restrictions.like("act",
                    SQLTranslateUtils.getMysqlLikeParamTranslateStr(act), MatchMode.ANYWHERE));
        }
        if (StringUtils.isNotBlank(userIndexCode)) {
            // The operator must equal userIndexCode exactly.
            criteria.add(Restrictions.eq("operator", userIndexCode));
        }
        if (StringUtils.isNotBlank(ip)) {
            criteria.add(Restrictions.like("ip",
                    SQLTranslateUtils.getMysqlLikeParamTranslateStr(ip), MatchMode.START));
        }
        if (StringUtils.isNotBlank(content)) {
            criteria.add(Restrictions.like("content",
                    SQLTranslateUtils.getMysqlLikeParamTranslateStr(content), MatchMode.ANYWHERE)
                    .ignoreCase());
        }
        if (StringUtils.isNotBlank(operateObject)) {
            criteria.add(Restrictions.like("operateObjectValues",
                    SQLTranslateUtils.getMysqlLikeParamTranslateStr(operateObject),
                    MatchMode.ANYWHERE).ignoreCase());
        }
        if (StringUtils.isNotBlank(operateObjectOrg)) {
            // Wraps the org name in brackets so that only a whole bracketed name matches: Sales
            // finds [Sales] but not [SalesEast].
            criteria.add(Restrictions
                    .like("objectOrgNames", new StringBuilder("[").append(
                            SQLTranslateUtils.getMysqlLikeParamTranslateStr(operateObjectOrg))
                            .append("]").toString(), MatchMode.ANYWHERE).ignoreCase());
        }
        // With no bounds, the window defaults from a fixed start timestamp to getSysDate(). If
        // that timestamp fails to parse, the lower bound falls back to the current JVM time.
        if (startTime != null && endTime != null) {
            criteria.add(Restrictions.between("createTime", startTime, endTime));
        } else if (startTime != null) {
            criteria.add(Restrictions.ge("createTime", startTime));
        } else if (endTime != null) {
            criteria.add(Restrictions.le("createTime", endTime));
        } else {
            Date d = null;
            try {
                d = DateFormatUtils.toDate("2015-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss");
            } catch (DateFormatErrorException e) {
                d = new Date();
            }
            criteria.add(Restrictions.between("createTime", d, this.getSysDate()));
        }

        // Any order value other than exactly ASC sorts descending. With no sort, the newest
        // records come first.
        if (sort != null) {
            if ("ASC".equals(sort.getOrder())) {
                criteria.addOrder(Order.asc(sort.getName()));
            } else {
                criteria.addOrder(Order.desc(sort.getName()));
            }
        } else {
            criteria.addOrder(Order.desc("createTime"));
        }
        return criteria;
    }

    /**
     * Doubles backslashes and single quotes so a value can be placed inside an HQL string literal.
     */
    private static String escapeHql(String value) {
        // Used only for values placed in quoted literals. For example, O'Brien becomes O''Brien,
        // and null stays null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Checks that a name is a plain (optionally dotted) property path.
     */
    private static boolean isPropertyPath(String name) {
        // Names such as createTime and operator.name pass. Names such as createTime desc, an empty
        // name or null fail, so the order clause can only name a property path.
        return name != null && name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    }
}
