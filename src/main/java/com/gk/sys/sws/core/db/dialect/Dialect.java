/*
 * Base class for database-specific SQL generation: subclasses override paging and current-time
 * query building, while the defaults here report no limit/offset support and throw
 * UnsupportedOperationException naming the concrete subclass.
 */
package com.gk.sys.sws.core.db.dialect;

public abstract class Dialect {

	protected Dialect() {
	}

	public boolean supportsLimitOffset() {
		return false;
	}

	/**
	 * 分页SQL语句
	 * 
	 * @param queryString
	 * @param limit
	 * @param offset
	 * @return
	 */
	public String getLimitString(String queryString, int limit, int offset) {
		throw new UnsupportedOperationException(new StringBuilder("getLimitString(String queryString, int limit, int offset) unsupported in ").append(getClass().getName()).toString());
	}

	/**
	 * 当前时间 SQL语句
	 * 
	 * @param alias
	 * @return
	 */
	public String getCurrentTimestampQueryString(String alias) {
		throw new UnsupportedOperationException(new StringBuilder("getCurrentTimestampString(String alias) unsupported in ").append(getClass().getName()).toString());
	}
}
