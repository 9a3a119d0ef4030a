/*
 * Runs the Spring-configured generic JDBC DAO, which uses the PostgreSQL dialect, against a table
 * that is rebuilt before each test and dropped after it. The tests cover paged queries with
 * totals, keys returned by inserts, and named SQL templates. A hand-wired entity DAO maps the
 * prefixed columns onto a small bean. Every test relies on the dao field set in createTable.
 * Because the table is recreated each time, the serial key and row counts start from empty in
 * every test.
 */
package com.gk.sys.sws.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gk.sys.sws.core.db.dao.IGenericJdbcDao;
import com.gk.sys.sws.core.db.dao.impl.EntityDaoImpl;
import com.gk.sys.sws.core.db.dialect.DialectManager;
import com.gk.sys.sws.core.db.dialect.PostgresqlDialect;
import com.gk.sys.sws.core.db.mapper.SysBeanPropertyRowMapper;
import com.gk.sys.sws.core.test.SpringContextTestCase;
import com.sys.core.util.bean.Page;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.test.context.ContextConfiguration;

/**
 * 程序的 genericJdbcDao (PostgreSQL 方言) 的分页、SQL 模板、新增返回主键, 以及单表 DAO 的行映射
 */
@ContextConfiguration(locations = "classpath:applicationContext.xml")
public class GenericJdbcDaoTest extends SpringContextTestCase {

	private IGenericJdbcDao dao;

	@Before
	public void createTable() {
		// applicationContext is inherited from SpringContextTestCase; the DAO is fetched again
		// before every test so each test gets the configured bean.
		dao = applicationContext.getBean("genericJdbcDao", IGenericJdbcDao.class);
		// Dropping first means a table left behind by an interrupted run cannot make the create
		// statement fail.
		dao.execute("drop table if exists sws_jdbc_test");
		// i_id is a serial column, so the database generates the key that executeSave hands back.
		dao.execute("create table sws_jdbc_test (i_id serial primary key, c_name varchar(64), c_create_time timestamp)");
	}

	@After
	public void dropTable() {
		dao.execute("drop table if exists sws_jdbc_test");
	}

	@Test
	public void insertReturnsKeyAndPageQueryUsesPostgresqlDialect() {
		assertTrue(DialectManager.getDialect() instanceof PostgresqlDialect);
		// On an empty table, start 0 with page size 5 still reports page 1 and a total of 0.
		Page empty = dao.pageQuery("select * from sws_jdbc_test", 0, 5, null);
		assertEquals(1, empty.getPageNo());
		assertEquals(0, empty.getTotal());
		long last = 0;
		for (int i = 1; i <= 7; i++) {
			// Each generated key must be strictly greater than the previous one; last starts at 0,
			// so the first key must be positive.
			long id = dao.executeSave("insert into sws_jdbc_test (c_name, c_create_time) values (?, ?)", new Object[] { "n" + i, new Date() });
			assertTrue(id > last);
			last = id;
		}
		// With 7 rows, start 5 and size 5 give page 5/5+1 = 2. That page holds rows 6 and 7 of the
		// descending order, which are ids 2 and 1, so n2 comes before n1.
		Page page = dao.pageQuery("select i_id, c_name from sws_jdbc_test where c_name like ? order by i_id desc", 5, 5, new Object[] { "n%" });
		assertEquals(2, page.getPageNo());
		assertEquals(7, page.getTotal());
		assertEquals(2, page.getResult().size());
		// Rows of a plain SQL page come back as maps keyed by column name.
		assertEquals("n2", ((Map) page.getResult().get(0)).get("c_name"));
		assertEquals("n1", ((Map) page.getResult().get(1)).get("c_name"));
	}

	/** select distinct 的分页总数按去重后的行数计 */
	@Test
	public void pageQueryOfDistinctCountsDistinctRows() {
		// The names a, a and b give three rows but only two distinct values, so the total must be
		// 2, not 3.
		for (String name : new String[] { "a", "a", "b" }) {
			dao.executeSave("insert into sws_jdbc_test (c_name) values (?)", new Object[] { name });
		}
		Page page = dao.pageQuery("select distinct c_name from sws_jdbc_test", 0, 5, null);
		assertEquals(2, page.getTotal());
		assertEquals(2, page.getResult().size());
	}

	@Test
	public void namedTemplatesOfCommonAndDialectFolderRun() {
		dao.executeSave("insert into sws_jdbc_test (c_name) values (?)", new Object[] { "a1" });
		dao.executeSave("insert into sws_jdbc_test (c_name) values (?)", new Object[] { "b1" });
		// Only a1 matches the pattern a%, so the template's count is 1.
		assertEquals(1, dao.getCount(SqlBuilder.getSql("swstest.countByName"), new Object[] { "a%" }));
		// 同名模板在 mysql 目录下也有, 按 [database] jdbc.db.type 只取 postgresql 目录的
		assertEquals("a1,b1", ((Map) dao.queryForObject(SqlBuilder.getSql("swstest.names"), null)).get("names"));
		// A template name that is not defined yields null rather than an exception.
		assertNull(SqlBuilder.getSql("swstest.none"));
	}

	@Test
	public void entityDaoMapsPrefixedColumnsToBean() {
		// NamedDao is created outside the container, so its data source must be set before any
		// query runs.
		NamedDao named = new NamedDao();
		named.setDataSource(applicationContext.getBean("dataSource", DataSource.class));
		// new Date(0) is the epoch, which lets the read-back check getTime() against exactly 0.
		long id = named.executeSave("insert into sws_jdbc_test (c_name, c_create_time) values (?, ?)", new Object[] { "x", new Date(0) });
		named.executeSave("insert into sws_jdbc_test (c_name) values (?)", new Object[] { "y" });
		// The row mapper must fill id, name and createTime from i_id, c_name and c_create_time for
		// these assertions to hold.
		Named x = named.get(id);
		assertEquals(Long.valueOf(id), x.getId());
		assertEquals("x", x.getName());
		assertEquals(0, x.getCreateTime().getTime());
		List<Named> ys = named.findBy(new String[] { "c_name" }, new Object[] { "y" });
		assertEquals(1, ys.size());
		// Row y was inserted without a time, so its null column stays null on the bean.
		assertNull(ys.get(0).getCreateTime());
		assertEquals(2, named.getCount());
		named.remove(id);
		// After x is removed, only y is left, so pageAll reports a total of 1.
		assertEquals(1, named.pageAll(0, 5).getTotal());
	}

	/** 测试表 sws_jdbc_test 的单表 DAO */
	public static class NamedDao extends EntityDaoImpl<Named> {
		/**
		 * The inherited get, findBy, getCount, remove and pageAll calls in the test run against
		 * this table.
		 */
		public String getTableName() {
			return "sws_jdbc_test";
		}

		public RowMapper getRowMapper() {
			return SysBeanPropertyRowMapper.newInstance(Named.class);
		}
	}

	/**
	 * Plain bean filled through its setters by SysBeanPropertyRowMapper; the Long and Date wrapper
	 * types let missing values stay null.
	 */
	public static class Named {
		private Long id;
		private String name;
		private Date createTime;

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Date getCreateTime() {
			return createTime;
		}

		public void setCreateTime(Date createTime) {
			this.createTime = createTime;
		}
	}
}
