/*
 * Adds paging over Hibernate Criteria, HQL and native SQL to Spring's HibernateTemplate, returning
 * a Page that carries the total row count, the page number actually served and the rows. Each
 * paging method counts the matching rows first and returns an empty result when the count is below
 * one. Otherwise it turns the 1-based page number into a row offset and fetches at most limit
 * rows. Every paging method except pageByCriteriaCanEmpty pulls an out-of-range page back to the
 * last existing page. Criteria are counted by swapping their projection and order entries for the
 * count; HQL is translated to SQL and counted through the same count-subquery path as native SQL.
 */
package com.gk.extend.hibernate.template;

import com.sys.core.util.InvokeUtils;
import com.sys.core.util.bean.Page;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.Projections;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.hql.ast.QueryTranslatorImpl;
import org.hibernate.impl.CriteriaImpl;
import org.hibernate.impl.SessionImpl;
import org.hibernate.transform.ResultTransformer;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class PageHibernateTemplate extends HibernateTemplate implements Serializable {
	private static final long serialVersionUID = -8103664462336362419L;
	/**
	 * Flag 2 is Pattern.CASE_INSENSITIVE, and the character class matches any character including
	 * newlines, so a match runs from the first "order by" (or "orderby") to the end of the string.
	 */
	private static final Pattern ORDER_PATTERN = Pattern.compile(
			"order\\s*by[\\w|\\W|\\s|\\S]*", 2);

	/**
	 * Case-insensitive pattern that matches queries containing "group by" or "union", or starting
	 * with select distinct, distinctrow or top.
	 */
	private static final Pattern IS_REMOVE_SELECT_PATTERN = Pattern
			.compile(
					"([\\s|\\S]*\\s+group\\s+by[\\s|\\S]*|\\s*select\\s+(distinct|distinctrow|top)\\s+[\\s\\S]*|[\\s\\S]*\\s+(union)\\s+[\\s\\S]*)",
					2);
	/**
	 * Upper bound on rows per page; the paging methods cut any larger limit down to this value.
	 */
	private static final int MAX_LIMIT = 100000;

	public PageHibernateTemplate() {
		super();
	}

	public PageHibernateTemplate(SessionFactory sessionFactory) {
		super(sessionFactory);
	}

	/**
	 * Binds the detached criteria to the current native session and delegates to
	 * pageByCriteria(Criteria, int, int).
	 */
	public Page pageByDetachedCriteria(final DetachedCriteria detachedCriteria,
			final int start, final int limit) {
		return executeWithNativeSession(new HibernateCallback<Page>() {
			public Page doInHibernate(Session session)
					throws HibernateException {
				Criteria criteria = detachedCriteria
						.getExecutableCriteria(session);
				return pageByCriteria(criteria, start, limit);
			}
		});
	}
	/**
	 * Treats start as a 1-based page number with no upper clamp, e.g. start 3, limit 10 gives
	 * offset 20; a page number of 1 or less, or a non-positive limit, gives 0.
	 */
	private int getFirst(int start, int limit) {
		start--;
		if (start < 1 || limit < 1) {
			return 0;
		}
		return start * limit;
	}

	/**
	 * Same offset rule as the two-argument version, but an offset past the last row moves to the
	 * start of the last page.
	 */
	private int getFirst(int start, int limit, long totalCount) {
		start--;
		if (start < 1 || limit < 1) {
			return 0;
		}

		int firstResult = start * limit;
		// Trace with 25 rows, limit 10, start 5: offset 40 exceeds 24, so it becomes (25/10)*10 =
		// 20, which is page 3.
		if(firstResult > totalCount - 1){
		    firstResult = (int)(totalCount/limit)*limit;
		}
		// With an exact multiple the formula above lands one page past the end, e.g. 30 rows,
		// limit 10: 30 equals the total, so the offset steps back to 20.
		if(firstResult == totalCount){
		    firstResult -= limit;
		}
		
		if (firstResult < 0) {
			firstResult = 0;
		}

		return firstResult;
	}

	/**
	 * Convenience overloads that pass null orders and a null alias map, so no ordering or joins
	 * are added.
	 */
	public Page pageByCriteria(Class<?> clazz, Criterion[] criterions,
			int start, int limit) {
		return pageByCriteria(clazz, criterions, (Order[]) null, start, limit);
	}

	public Page pageByCriteria(Class<?> clazz, Criterion[] criterions,
			Order[] orders, int start, int limit) {
		return pageByCriteria(clazz, criterions, orders, null, start, limit);
	}

	// 分页加入级联条件过滤
	public Page pageByCriteria(final Class<?> clazz,
			final Criterion[] criterions, final Order[] orders,
			final Map<String, String> aliasMap, final int start,
			final int limit) {
		// Aliases are created before the criterions are added so that restrictions can refer to
		// aliased association paths; each map entry is an association path mapped to its alias
		// name.
		return executeWithNativeSession(new HibernateCallback<Page>() {
			public Page doInHibernate(Session session)
					throws HibernateException {
				Criteria criteria = session.createCriteria(clazz);
				if (aliasMap != null) {
					Iterator<Map.Entry<String, String>> it = aliasMap.entrySet()
							.iterator();
					while (it.hasNext()) {
						Map.Entry<String, String> entry = it.next();
						criteria.createAlias(entry.getKey(), entry.getValue());
					}
				}
				if (criterions != null) {
					for (Criterion criterion : criterions) {
						criteria.add(criterion);
					}
				}
				if (orders != null) {
					for (Order order : orders) {
						criteria.addOrder(order);
					}
				}
				return pageByCriteria(criteria, start, limit);
			}
		});
	}

	/**
	 * The count runs before setFirstResult and setMaxResults are applied to the same criteria, so
	 * the row-count query is not paged. The page number is derived from the corrected offset, e.g.
	 * offset 20 with limit 10 gives page 20/10+1 = 3. A non-positive limit still reports the total
	 * but yields an empty list.
	 */
	public Page pageByCriteria(Criteria criteria, int start, int limit) {
		if (limit > MAX_LIMIT) {
			limit = MAX_LIMIT;
		}
		Page page = new Page(start, limit);
		long totalCount = countCriteriaResult(criteria);
		page.setTotal(totalCount);
		if (page.getTotal() < 1L) {
			page.setResult(Collections.EMPTY_LIST);
			return page;
		}
		if (limit > 0) {
			int realStart = getFirst(start, limit, totalCount);
			int realPageNo = realStart / limit + 1;
			page.setPageNo(realPageNo);
			criteria.setFirstResult(realStart);
			criteria.setMaxResults(limit);
			List result = criteria.list();
			page.setResult(result);
		} else {
			page.setResult(Collections.EMPTY_LIST);
		}
		return page;
	}
	
	/* 起始位置不按总记录数修正，页码超出时结果可为空 */
	public Page pageByCriteriaCanEmpty(Criteria criteria, int start, int limit) {
		if (limit > MAX_LIMIT) {
			limit = MAX_LIMIT;
		}
		Page page = new Page(start, limit);
		long totalCount = countCriteriaResult(criteria);
		page.setTotal(totalCount);
		if (page.getTotal() < 1L) {
			page.setResult(Collections.EMPTY_LIST);
			return page;
		}
		if (limit > 0) {
			int realStart = getFirst(start, limit);
			int realPageNo = realStart / limit + 1;
			page.setPageNo(realPageNo);
			criteria.setFirstResult(realStart);
			criteria.setMaxResults(limit);
			List result = criteria.list();
			page.setResult(result);
		} else {
			page.setResult(Collections.EMPTY_LIST);
		}
		return page;
	}


	/**
	 * Counts the rows the criteria would return and then puts the criteria back for listing. The
	 * projection, result transformer and private orderEntries list are saved first. The order
	 * entries are emptied through reflection so the row-count query is issued without ordering,
	 * and then restored afterwards.
	 */
	public long countCriteriaResult(Criteria criteria) {
		CriteriaImpl impl = (CriteriaImpl) criteria;

		Projection projection = impl.getProjection();

		ResultTransformer transformer = impl.getResultTransformer();

		List orderEntries;
		try {
			orderEntries = (List) InvokeUtils.forceGetProperty(impl, "orderEntries");
			InvokeUtils.forceSetProperty(impl, "orderEntries", new ArrayList());
		} catch (Exception e) {
			// Reflection failures on the orderEntries field are rethrown as InternalError.
			throw new InternalError(" Runtime Exception impossibility throw ");
		}

		// When the count is null or below one, the method returns while the criteria still carries
		// the row-count projection and no orders; callers return an empty page without listing.
		Object countNum = criteria.setProjection(Projections.rowCount())
				.uniqueResult();
		if (countNum == null) {
			return 0L;
		}
		long totalCount = ((Number) countNum).longValue();

		if (totalCount >= 1L) {

			// Hibernate's setProjection also changes the result transformer, so a criteria that
			// had no projection is reset to ROOT_ENTITY to return entities again. Any transformer
			// the caller had set then replaces that.
			criteria.setProjection(projection);

			if (projection == null) {
				criteria.setResultTransformer(CriteriaSpecification.ROOT_ENTITY);
			}
			if (transformer != null) {
				criteria.setResultTransformer(transformer);
			}

			try {
				InvokeUtils.forceSetProperty(impl, "orderEntries", orderEntries);
			} catch (Exception e) {
				throw new InternalError(" Runtime Exception impossibility throw ");
			}
		} else {
			return 0L;
		}
		return totalCount;
	}

	/**
	 * Binds values by position starting at index 0, in array order; a null or empty array leaves
	 * the query unbound.
	 */
	protected Query createQuery(Session session, String queryString,
			Object[] values) {
		Query query = session.createQuery(queryString);
		if ((values != null) && (values.length > 0)) {
			for (int i = 0; i < values.length; i++) {
				query.setParameter(i, values[i]);
			}
			return query;
		}
		return query;
	}

	/**
	 * Native-SQL counterpart of createQuery with the same index-0 positional binding.
	 */
	protected SQLQuery createSQLQuery(Session session, String queryString,
			Object[] values) {
		SQLQuery query = session.createSQLQuery(queryString);
		if ((values != null) && (values.length > 0)) {
			for (int i = 0; i < values.length; i++) {
				query.setParameter(i, values[i]);
			}
			return query;
		}
		return query;
	}

	//hql语句传接口返回分页数据对象
	public Page pageByHql(final String hql, final Object[] values,
			final int start, final int limit) {
		// The count comes from the HQL translated to SQL inside countQueryResult, while the rows
		// come from the original HQL with the same positional values.
		return executeWithNativeSession(new HibernateCallback<Page>() {
			public Page doInHibernate(Session session)
					throws HibernateException, SQLException {
				int innerLimit = limit;
				if (innerLimit > MAX_LIMIT) {
					innerLimit = MAX_LIMIT;
				}
				Page page = new Page(start, innerLimit);

				long totalCount = 0L;

				totalCount = countQueryResult(session, hql, values);

				page.setTotal(totalCount);
				if (page.getTotal() < 1L) {
					page.setResult(Collections.EMPTY_LIST);
					return page;
				}
				if (innerLimit > 0) {
					Query query = createQuery(session, hql, values);
					int realStart = getFirst(start, innerLimit, totalCount);
					int realPageNo = realStart / innerLimit + 1;
					page.setPageNo(realPageNo);
					query.setFirstResult(realStart);
					query.setMaxResults(innerLimit);
					List result = query.list();
					page.setResult(result);
				} else {
					page.setResult(Collections.EMPTY_LIST);
				}
				return page;
			}
		});
	}

	//sql语句传接口返回分页数据对象，返回对象为Object
	public Page pageBySql(String sql, Object[] values, int start, int limit) {
		// Object.class means no entity is mapped, so rows come back as the raw values native SQL
		// returns.
		return pageBySql(Object.class, sql, values, start, limit);
	}

	//hql语句传接口直接返回list数据
	@SuppressWarnings("unchecked")
    public List<Object[]> createQueryByHql(final String hql, final Object[] values) {
		// Runs the HQL without paging and returns every result; the element type is only asserted
		// by an unchecked cast.
		return (List<Object[]>)executeWithNativeSession(new HibernateCallback<List<Object[]>>() {
			public List<Object[]> doInHibernate(Session session)
					throws HibernateException, SQLException {
				Query query = createQuery(session, hql, values);
				return query.list();
			}
		});
	}
	
	
	/**
	 * 其中sql 是   update table set parameter = parameter.value where string = value
	 */
	public int executeSql(final String sql) {
		// Runs through execute instead of executeWithNativeSession and binds no parameters; the
		// value returned is the affected row count from executeUpdate.
		Object count = this.execute(new HibernateCallback<Object>() { 
	           public Object doInHibernate(Session session)throws HibernateException {
	        	return session.createSQLQuery(sql).executeUpdate();
	       } 
	      }
	    );
        return ((Number) count).intValue();
	}
	
	//sql语句传接口直接返回list数据
	@SuppressWarnings("unchecked")
    public List<Object[]> createQueryBySql(final String sql, final Object[] values) {
		return (List<Object[]>)executeWithNativeSession(new HibernateCallback<List<Object[]>>() {
			public List<Object[]> doInHibernate(Session session)
					throws HibernateException, SQLException {				
				SQLQuery query = createSQLQuery(session, sql, values);
				return query.list();
			}
		});
	}

	/**
	 * Delegates with a null alias, so addEntity is called without an alias for non-Object classes.
	 */
	public <T> Page pageBySql(Class<T> clazz, String sql, Object[] values,
			int start, int limit) {
		return pageBySql(null, clazz, sql, values, start, limit);
	}

	/**
	 * Maps the dialect's simple class name to a short key by prefix, e.g. MySQL5Dialect gives
	 * "mysql" and SQLServerDialect gives "sqlserver"; unmatched dialects give null. The session
	 * must be a SessionImpl, or the cast fails.
	 */
	private String getDialect(Session session) {
		Dialect dialect = ((SessionImpl) session).getFactory().getDialect();

		if (dialect == null) {
			return null;
		}

		String dialectStr = dialect.getClass().getSimpleName();

		if (dialectStr.toLowerCase(Locale.ENGLISH).startsWith("mysql")) {
			return "mysql";
		}

		if (dialectStr.toLowerCase(Locale.ENGLISH).startsWith("oracle")) {
			return "oracle";
		}

		if (dialectStr.toLowerCase(Locale.ENGLISH).startsWith("sqlserver")) {
			return "sqlserver";
		}

		if (dialectStr.toLowerCase(Locale.ENGLISH).startsWith("postgresql")) {
			return "postgreSQL";
		}

		if (dialectStr.toLowerCase(Locale.ENGLISH).startsWith("hsql")) {
			return "hsql";
		}

		return null;
	}

	//sql语句传接口返回分页数据对象，返回对象可为自定义实体类对象
	public <T> Page pageBySql(final String alias, final Class<T> clazz,
			final String sql, final Object[] values, final int start,
			final int limit) {
		return executeWithNativeSession(new HibernateCallback<Page>() {
			public Page doInHibernate(Session session)
					throws HibernateException, SQLException {
				int innerLimit = limit;
				if (innerLimit > MAX_LIMIT) {
					innerLimit = MAX_LIMIT;
				}
				Page page = new Page(start, innerLimit);

				long totalCount = 0l;

				// When the count is below one, the method returns before setTotal, so the total is
				// not set on this path.
				totalCount = countSQLQueryResult(session, sql, values);
				if (totalCount < 1L) {
					page.setResult(Collections.EMPTY_LIST);
					return page;
				}
				page.setTotal(totalCount);
				List temp = null;
				if (innerLimit > 0) {
					SQLQuery query = createSQLQuery(session, sql, values);
					int realStart = getFirst(start, innerLimit, totalCount);
					int realPageNo = realStart / innerLimit + 1;
					page.setPageNo(realPageNo);
					query.setFirstResult(realStart);
					query.setMaxResults(innerLimit);
					// For an entity class, each row is mapped with addEntity, using the alias if
					// one was given; for Object.class, rows stay as column values.
					if (clazz != Object.class) {
						if (alias != null)
							query.addEntity(alias, clazz);
						else {
							query.addEntity(clazz);
						}
					}

					page.setResult(query.list());
					// SQL Server 分页结果首列为行号，需去掉
					if ((clazz == Object.class)
							&& ("sqlserver".equals(getDialect(session)))) {
						temp = (List) page.getResult();
						List result = new ArrayList();
						// Each row is copied without its first element, e.g. a row of four values
						// becomes the three values from indices 1 to 3.
						for (Object[] obj : (List<Object[]>) temp) {
							Object[] obj1 = new Object[obj.length - 1];
							for (int i = 1; i < obj.length; i++) {
								obj1[(i - 1)] = obj[i];
							}
							result.add(obj1);
						}
						page.setResult(result);
					}
				} else {
					page.setResult(Collections.EMPTY_LIST);
				}
				return page;
			}
		});
	}

	/**
	 * 此方法接口结果仅限于sql
	 * @param session
	 * @param sql
	 * @param values
	 * @return
	 */
	public long countSQLQueryResult(Session session, String sql,
			Object[] values) {
		// Wraps the SQL as a derived table, e.g. "select a from t" becomes " select count(*) as
		// count from (select a from t) c". A null or non-positive count gives 0.
		SQLQuery query = createSQLQuery(session, buidSqlPage(sql), values);
		Object countNum = query.uniqueResult();

		if (countNum == null) {
			return 0L;
		}
		long totalCount = ((Number) countNum).longValue();

		if (totalCount < 1L) {
			return 0L;
		}

		return totalCount;
	}
	/**
	 * 此方法接口结果仅限于hql
	 * @param session
	 * @param hql
	 * @param values
	 * @return
	 */
	public long countQueryResult(Session session, String hql, Object[] values) {
		// Everything from the first "order by" to the end is dropped, e.g. "from User u order by
		// u.name" becomes "from User u ". The HQL is then compiled to SQL with no filters, and
		// values are bound by position to that generated SQL.
		hql = removeOrders(hql);
		QueryTranslatorImpl queryTranslator = new QueryTranslatorImpl(hql,
				hql, Collections.EMPTY_MAP,
				(SessionFactoryImplementor) getSessionFactory());
		queryTranslator.compile(Collections.EMPTY_MAP, false);
		return countSQLQueryResult(session, queryTranslator.getSQLString(),
				values);
	}

	/**
	 * Returns the text from the first "from", found case-insensitively, e.g. "select u.name from
	 * User u" gives "from User u"; with no "from", indexOf gives -1 and substring throws.
	 */
	private static String removeSelect(String hql) {
		int beginPos = hql.toLowerCase().indexOf("from");
		return hql.substring(beginPos);
	}

	private static String removeOrders(String hql) {
		Matcher m = ORDER_PATTERN.matcher(hql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, "");
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * The caller's SQL goes inside the parentheses unchanged, so its own parameters keep their
	 * positions.
	 */
	private String buidSqlPage(String sql) {
		StringBuilder buffer = new StringBuilder(" select count(*) as count from (");
		return buffer.append(sql).append(") c").toString();
	}
}
