/*
 * Builds SQL Server queries for the first rows only, by inserting "top N" after select or select
 * distinct; any positive offset throws. The current time is read from current_timestamp.
 */
package com.gk.sys.sws.core.db.dialect;

public class SqlserverDialect extends Dialect {
	private static final String SELECT_DISTINCT = "select distinct";
	private static final String SELECT = "select";

	@Override
	public String getCurrentTimestampQueryString(String alias) {
		return new StringBuilder("select current_timestamp as ").append(alias).toString();
	}

	@Override
	public String getLimitString(String queryString, int limit, int offset) {
		if (offset > 0) {
			throw new UnsupportedOperationException(new StringBuilder(
					getClass().getName()).append(" unsupport offset").toString());
		}
		// Runs of two or more whitespace characters are collapsed and the ends trimmed, so the
		// insertion point is found in the normalized text.
		StringBuilder sb = new StringBuilder(queryString.replaceAll("\\s{2,}", " ").trim());
		sb.insert(getAlertSelectInsertTopPoint(sb.toString()), new StringBuilder(" top ").append(limit).toString());
		return sb.toString();
	}

	private int getAlertSelectInsertTopPoint(String sql) {
		int selectIndex = sql.toLowerCase().indexOf(SELECT);
		int selectDistinctIndex = sql.toLowerCase().indexOf(SELECT_DISTINCT);
		// For "select distinct a from t" with limit 5, the text goes after "select distinct",
		// giving "select distinct top 5 a from t".
		return selectIndex + ((selectDistinctIndex == selectIndex) ? SELECT_DISTINCT.length() : SELECT.length());
	}
}
