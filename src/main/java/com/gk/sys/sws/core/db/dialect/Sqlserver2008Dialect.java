/*
 * Adds offset paging for SQL Server by rewriting the query into a WITH block that numbers rows
 * with ROW_NUMBER() and keeps one numbered range. With offset 0 it uses the parent's top-based
 * form instead. The order by clause is moved from the query into the OVER clause.
 */
package com.gk.sys.sws.core.db.dialect;

public class Sqlserver2008Dialect extends SqlserverDialect {
	private static final String ORDERBY = "order by";
	private static final String SELECT_DISTINCT = "select distinct";
	private static final String SELECT = "select";

	@Override
	public boolean supportsLimitOffset() {
		return true;
	}

	@Override
	public String getLimitString(String queryString, int limit, int offset) {
		if (offset == 0) {
			return super.getLimitString(queryString, limit, offset);
		}
		int endIndex = offset + limit;
		StringBuilder sb = new StringBuilder(queryString.replaceAll("\\s{2,}", " ").trim());
		// Throws if the first "select distinct" starts where the first "select" does, and also
		// when neither appears, since both indexes are then -1.
		if (sb.toString().toLowerCase().indexOf(SELECT_DISTINCT) == sb.toString().toLowerCase().indexOf(SELECT)) {
			throw new UnsupportedOperationException(new StringBuilder(getClass().getName()).append(".getLimitString(String queryString, int limit, int offset) unsupport key DISTINCT in query").toString());
		}
		int orderByIndex = sb.toString().toLowerCase().indexOf(ORDERBY);
		// Everything from the first "order by" to the end is taken as the ordering. Without one,
		// rows are numbered by CURRENT_TIMESTAMP.
		CharSequence orderby = orderByIndex > 0 ? sb.subSequence(orderByIndex, sb.length()) : " order by CURRENT_TIMESTAMP";
		// remove the order by clause, it is moved into the OVER clause
		if (orderByIndex > 0) {
			sb.delete(orderByIndex, (orderByIndex + orderby.length()));
		}
		int selectEndIndex = (sb.toString().toLowerCase().indexOf(SELECT) + SELECT.length());
		// insert the row number column after 'select'
		sb.insert(selectEndIndex, new StringBuilder(" ROW_NUMBER() OVER (").append(orderby).append(") as __gk_row_nr__,").toString());
		sb.insert(0, "WITH gk_page_query AS (").append(") SELECT * FROM gk_page_query ");
		// Offset 20 with limit 10 keeps row numbers between 21 and 30.
		sb.append("WHERE __gk_row_nr__ between ").append(offset + 1).append(" and ").append(endIndex);
		return sb.toString();
	}

	public static void main(String[] args) {
		String sb = "select *";
		System.out.println(sb.indexOf(SELECT_DISTINCT) == sb.indexOf(SELECT));
	}
}
