/*
 * Builds MySQL paging with a trailing limit clause and reads the time with now().
 */
package com.gk.sys.sws.core.db.dialect;

public class MysqlDialect extends Dialect {

	@Override
	public boolean supportsLimitOffset() {
		return true;
	}

	@Override
	public String getLimitString(String queryString, int limit, int offset) {
		StringBuilder sb = new StringBuilder(queryString);
		sb.append(" limit ");
		// MySQL syntax: limit offset,count
		if (offset > 0) {
			sb.append(offset).append(",");
		}
		sb.append(limit);
		return sb.toString();
	}

	@Override
	public String getCurrentTimestampQueryString(String alias) {
		return new StringBuilder("select now() as ").append(alias).toString();
	}
}
