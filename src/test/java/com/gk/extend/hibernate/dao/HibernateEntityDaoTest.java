/*
 * Runs the application's Hibernate DAOs against PostgreSQL inside Spring transactions. Before each
 * test, five sys_constant rows keyed daotest.1 to daotest.5 are written by plain SQL. The first
 * test pages and finds them, logically and then physically deletes one, and reads the database
 * clock. The second shows that save calls fail with a licence message and that getAll, excuteBySql
 * and the full page query return nothing without acting.
 */
package com.gk.extend.hibernate.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gk.essh.extend.entity.Constant;
import com.gk.essh.extend.impl.view.dao.ConstantDaoImpl;
import com.gk.sys.sws.core.test.SpringContextTestCase;
import com.sys.core.util.bean.Page;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 程序的 Hibernate 通用DAO 在 PostgreSQL 上: 分页、按属性查询、逻辑删除、数据库时间;
 * 程序没有许可证, 受许可证检查的方法一律拒绝. 数据行以 SQL 写入 (GeneralDao.excuteInsert 不受检查).
 */
@ContextConfiguration(locations = "classpath:applicationContext.xml")
public class HibernateEntityDaoTest extends SpringContextTestCase {

	private IGeneralDao<?> generalDao;
	private ConstantDaoImpl constantDao;
	private TransactionTemplate tx;

	@Before
	public void writeRows() {
		generalDao = applicationContext.getBean("generalDao", IGeneralDao.class);
		// 与程序中其它实体DAO一样: 按名注入 sessionFactory, @Autowired 注入 licParams
		constantDao = (ConstantDaoImpl) applicationContext.getAutowireCapableBeanFactory()
				.createBean(ConstantDaoImpl.class, AutowireCapableBeanFactory.AUTOWIRE_BY_NAME, false);
		tx = new TransactionTemplate(applicationContext.getBean("transactionManager", PlatformTransactionManager.class));
		// Rows from earlier runs are cleared first, so the prefix counts below stay at five.
		generalDao.excuteInsert("delete from sys_constant where c_key like 'daotest.%'", null);
		// PostgreSQL 下 generatorId() 为空: 批量导入的 insert 不写 i_id, 由 bigserial 生成
		assertEquals("", generalDao.generatorId());
		// Status 0 marks a live row; the ids come from the column default.
		for (int i = 1; i <= 5; i++) {
			generalDao.excuteInsert("insert into sys_constant (i_status, c_key, c_value, c_create_time) values (0, ?, ?, ?)",
					new Object[] { "daotest." + i, "v" + i, new Date() });
		}
	}

	/**
	 * Runs the callback in a transaction, which gives the DAO a bound Hibernate session; each DAO
	 * call below goes through it.
	 */
	private <T> T inTx(TransactionCallback<T> callback) {
		return tx.execute(callback);
	}

	@Test
	public void pagesFindsAndLogicallyDeletesOnPostgresql() {
		Page page = inTx(s -> constantDao.page("key", "daotest.3", 1, 10));
		assertEquals(1, page.getTotal());
		Constant c3 = (Constant) page.getResult().get(0);
		assertEquals("daotest.3", c3.getKey());

		// 第2页, 每页2条, 按 key 倒序
		page = inTx(s -> constantDao.page(2, 2, "key", false));
		assertEquals(2, page.getPageNo());
		assertEquals(2, page.getPageSize());
		List<?> result = page.getResult();
		assertEquals(2, result.size());
		// With descending key order, the first key of the pair must sort after the second.
		assertTrue(((Constant) result.get(0)).getKey().compareTo(((Constant) result.get(1)).getKey()) > 0);

		// 超出末页的页码被修正为末页
		Page last = inTx(s -> constantDao.page("key", "daotest.5", 9, 2));
		// Only one row matches, so with two rows per page the last page is 1, and page 9 falls
		// back to it.
		assertEquals(1, last.getPageNo());
		assertEquals(1, last.getResult().size());

		final Long id = c3.getId();
		assertEquals("v3", inTx(s -> constantDao.get(id)).getValue());
		// A prefix search on key finds all five test rows.
		assertEquals(5, inTx(s -> constantDao.findChildConstant("daotest.", "key")).size());

		// 逻辑删除: 状态置为 -id, 之后 get/findBy/page 都不再返回
		assertTrue(inTx(s -> constantDao.removeById(id)));
		assertNull(inTx(s -> constantDao.get(id)));
		assertTrue(inTx(s -> constantDao.findBy("key", "daotest.3")).isEmpty());
		assertEquals(0, inTx(s -> constantDao.page("key", "daotest.3", 1, 10)).getTotal());
		List<Object[]> rows = generalDao.queryListBySql("select i_status from sys_constant where i_id = " + id);
		// A single-column SQL query returns each row as the bare value, hence the cast to Number;
		// for id 42 the status would be -42.
		assertEquals(-id, ((Number) (Object) rows.get(0)).longValue());

		// 物理删除
		assertTrue(inTx(s -> constantDao.deleteById(id)));
		assertTrue(generalDao.queryListBySql("select i_id from sys_constant where i_id = " + id).isEmpty());

		// 数据库时间
		Date dbTime = inTx(s -> generalDao.getSysDate());
		// The database clock must be within a minute of the JVM clock.
		assertTrue(Math.abs(dbTime.getTime() - System.currentTimeMillis()) < 60000L);
	}

	@Test
	public void guardedCallsAreRefusedWithoutLicence() {
		Constant c = new Constant();
		c.setKey("daotest.new");
		try {
			inTx(s -> constantDao.save(c));
			fail("save must be refused without a licence");
		} catch (NullPointerException e) {
			// The refusal surfaces as a NullPointerException whose message names the licence.
			assertTrue(e.getMessage(), e.getMessage().contains("license"));
		}
		try {
			inTx(s -> {
				constantDao.saveOrUpdate(c);
				return null;
			});
			fail("saveOrUpdate must be refused without a licence");
		} catch (NullPointerException e) {
			assertTrue(e.getMessage().contains("license"));
		}
		// Neither refused call may leave a row behind.
		assertTrue(generalDao.queryListBySql("select i_id from sys_constant where c_key = 'daotest.new'").isEmpty());

		// 查询全部与执行SQL: 不抛异常, 但也不做
		assertNull(inTx(s -> constantDao.getAll()));
		assertFalse(inTx(s -> constantDao.excuteBySql("update sys_constant set c_value = 'x' where c_key like 'daotest.%'", null)));
		assertNull(inTx(s -> constantDao.page(new String[] { "key" }, new Object[] { "daotest.1" }, 1, 10, "key", true, null, null)));
		// daotest.1 still holds v1, which shows the refused update did not run.
		List<Object[]> rows = generalDao.queryListBySql("select c_value from sys_constant where c_key = 'daotest.1'");
		assertNotNull(rows);
		assertEquals("v1", (Object) rows.get(0));
	}
}
