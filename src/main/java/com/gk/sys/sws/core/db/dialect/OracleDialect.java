/*
 * Builds Oracle paging by wrapping the query in ROWNUM filters, and reads the time from sysdate
 * via dual.
 */
package com.gk.sys.sws.core.db.dialect;

public class OracleDialect extends Dialect {

	@Override
	public boolean supportsLimitOffset() {
		return true;
	}

	/**
	 * Returns the rows offset+1 .. offset+limit using ROWNUM.
	 */
	@Override
	public String getLimitString(String queryString, int limit, int offset) {
		// With offset 20 and limit 10, the inner query keeps ROWNUM up to 30 and the outer filter
		// keeps currentRow 21 to 30.
		int endIndex = offset + limit;
		
    	String pageSql = new StringBuilder()
		    		.append("select * from (select a0_.*, ROWNUM as currentRow from (")
		    		.append(queryString)
		    		.append(") a0_ where rownum <=").append(endIndex)
		    		.append(") where currentRow>").append(offset)
	    		.toString();
    	
		return pageSql;
	}

	@Override
	public String getCurrentTimestampQueryString(String alias) {
		return new StringBuilder("select sysdate as ").append(alias).append(" from dual").toString();
	}
}
