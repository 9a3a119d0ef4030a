/*
 * Checks the paging SQL that each dialect builds from one ordered query. It also checks that both
 * SQL Server dialects throw UnsupportedOperationException for paging they cannot express.
 */
package com.gk.sys.sws.core.db.dialect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * 各方言的分页 SQL
 */
public class DialectTest {

	private static final String QUERY = "select a, b from t order by a";

	@Test
	public void pageSqlOfEachDialect() {
		// The arguments are limit 5 and offset 10; PostgreSQL appends both clauses in that order.
		assertEquals(QUERY + " limit 5 offset 10", new PostgresqlDialect().getLimitString(QUERY, 5, 10));
		// MySQL writes the offset first, as offset,limit.
		assertEquals(QUERY + " limit 10,5", new MysqlDialect().getLimitString(QUERY, 5, 10));
		// With offset 0, MySQL emits only the limit.
		assertEquals(QUERY + " limit 5", new MysqlDialect().getLimitString(QUERY, 5, 0));
		// Oracle nests the query under ROWNUM: it keeps rows up to offset+limit = 15, then the
		// rows past 10.
		assertEquals("select * from (select a0_.*, ROWNUM as currentRow from (" + QUERY + ") a0_ where rownum <=15) where currentRow>10",
				new OracleDialect().getLimitString(QUERY, 5, 10));
		// SQL Server 2000 can page only from the start, by inserting top after select.
		assertEquals("select top 5 a, b from t order by a", new SqlserverDialect().getLimitString(QUERY, 5, 0));
		// Top goes after distinct, and the double space in the input collapses into one.
		assertEquals("select distinct top 5 a from t", new SqlserverDialect().getLimitString("select distinct  a from t", 5, 0));
		// The query's order by becomes the ROW_NUMBER ordering, and the window is offset+1 through
		// offset+limit, here 11 through 15.
		assertEquals("WITH gk_page_query AS (select ROW_NUMBER() OVER (order by a) as __gk_row_nr__, a, b from t ) SELECT * FROM gk_page_query WHERE __gk_row_nr__ between 11 and 15",
				new Sqlserver2008Dialect().getLimitString(QUERY, 5, 10));
		assertEquals("select top 5 a, b from t order by a", new Sqlserver2008Dialect().getLimitString(QUERY, 5, 0));
	}

	@Test
	public void sqlserverRefusesWhatItCannotPage() {
		// Each try expects the call to throw; reaching fail() means the dialect built SQL it
		// should have refused.
		try {
			new SqlserverDialect().getLimitString(QUERY, 5, 10);
			fail("sqlserver 2000 has no offset");
		} catch (UnsupportedOperationException e) {
		}
		try {
			new Sqlserver2008Dialect().getLimitString("select distinct a from t", 5, 10);
			fail("row_number paging can not keep distinct");
		} catch (UnsupportedOperationException e) {
		}
	}
}
