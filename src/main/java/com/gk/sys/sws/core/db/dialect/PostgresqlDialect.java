/*
 * Builds PostgreSQL paging with limit and offset clauses and reads current_timestamp.
 */
package com.gk.sys.sws.core.db.dialect;

public class PostgresqlDialect extends Dialect {
	@Override
	public boolean supportsLimitOffset() {
		return true;
	}

	@Override
	public String getLimitString(String queryString, int limit, int offset) {
		StringBuilder sb = new StringBuilder(queryString);
		// The offset is always written, even when it is 0, e.g. " limit 10 offset 0".
		sb.append(" limit ").append(limit).append(" offset ").append(offset);
		return sb.toString();
	}

	@Override
	public String getCurrentTimestampQueryString(String alias) {
		return new StringBuilder(" select current_timestamp as ").append(alias).toString();
	}
}
