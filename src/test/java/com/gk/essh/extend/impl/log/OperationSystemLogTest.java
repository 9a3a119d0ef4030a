/*
 * Exercises the operation-log and system-log beans and DAOs against the database configured in
 * applicationContext.xml. Logging through the loggers is expected to fail with a
 * NullPointerException whose message mentions the license, so the query tests insert rows directly
 * with JdbcTemplate. Each row is tagged with this instance's op value in c_operator/c_creator or
 * in c_server_index_code, and filtering on that value makes queries see only this test's rows. The
 * DAO tests cover paging, filters, deletion before a cutoff time, and the latest system log before
 * a moment. One test covers placeholder substitution inside OperationContentBo.
 */
package com.gk.essh.extend.impl.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gk.essh.core.log.IOperationLogger;
import com.gk.essh.core.log.ISystemLogger;
import com.gk.essh.core.log.LogLevelType;
import com.gk.essh.core.log.LogResultType;
import com.gk.essh.core.log.OperationContentBo;
import com.gk.essh.core.log.OperationLogBo;
import com.gk.essh.core.log.SystemLogType;
import com.gk.essh.extend.entity.OperationLog;
import com.gk.essh.extend.entity.SystemLog;
import com.gk.essh.extend.impl.log.dao.ConditionBean;
import com.gk.essh.extend.impl.log.dao.ConditionBean.ConditionType;
import com.gk.essh.extend.impl.log.dao.IOperationLogDao;
import com.gk.essh.extend.impl.log.dao.ISystemLogDao;
import com.gk.sys.sws.core.test.SpringContextTestCase;
import com.sys.core.scheduler.SchedulerFactory;
import com.sys.core.scheduler.TaskContext;
import com.sys.core.util.bean.Page;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;

/**
 * 程序的操作日志与系统日志: 写入受许可证检查而被拒绝; 查询、分页、条件与删除作用于以SQL写入的记录
 */
@ContextConfiguration(locations = "classpath:applicationContext.xml")
public class OperationSystemLogTest extends SpringContextTestCase {

	/**
	 * JUnit builds a new instance for each test method, so every test gets its own op value.
	 */
	private final String op = "op" + System.nanoTime();
	private JdbcTemplate jdbc;
	private IOperationLogDao<OperationLog> operationLogDao;

	@Before
	@SuppressWarnings("unchecked")
	public void init() {
		// The JdbcTemplate uses the same dataSource as the DAOs, so rows inserted here are visible
		// to them.
		jdbc = new JdbcTemplate(applicationContext.getBean("dataSource", DataSource.class));
		operationLogDao = (IOperationLogDao<OperationLog>) applicationContext.getBean("operationLogDao");
	}

	private static Timestamp hoursAgo(double hours) {
		// For example, 0.5 hours is 1800000 ms before now, and the cast drops any fraction of a
		// millisecond.
		return new Timestamp(System.currentTimeMillis() - (long) (hours * 3600000L));
	}

	/**
	 * Inserts one log_operation row with creator and operator set to op and both timestamps set to
	 * time, then returns the new row's id.
	 */
	private long operation(int status, String business, String act, String ip, String values, String remark, Date time) {
		jdbc.update("insert into log_operation (i_status, c_creator, c_create_time, c_update_time, c_operator, c_business,"
				+ " c_act, c_ip, c_operate_object_keys, c_operate_object_values, c_remark) values (?,?,?,?,?,?,?,?,?,?,?)",
				status, op, time, time, op, business, act, ip, "[k1]", values, remark);
		// max(i_id) for this op is the row just inserted, provided ids grow with each insert.
		return jdbc.queryForObject("select max(i_id) from log_operation where c_operator=?", Long.class, op);
	}

	/**
	 * Results may be OperationLog or SystemLog entities, and the ids are kept in page order so
	 * tests can check ordering.
	 */
	private List<Object> ids(Page page) {
		List<Object> ids = new java.util.ArrayList<Object>();
		for (Object o : page.getResult()) {
			ids.add(o instanceof OperationLog ? ((OperationLog) o).getId() : ((SystemLog) o).getId());
		}
		return ids;
	}

	@Test
	public void logsAreRefusedWithoutLicence() {
		IOperationLogger operationLogger = (IOperationLogger) applicationContext.getBean("operationLogger");
		// operationLogger resolves to the very same object as operationLogService.
		assertSame(applicationContext.getBean("operationLogService"), operationLogger);
		OperationLogBo bo = new OperationLogBo();
		bo.setOperator(op);
		OperationContentBo content = new OperationContentBo();
		content.setContent("添加设备 {obj.k1}");
		content.addOperateObject("k1", "门口摄像机");
		content.addNewParam("name", "门口摄像机");
		bo.setOperationContentBo(content);
		try {
			operationLogger.log(bo, true);
			fail("operation log saved without licence");
		} catch (NullPointerException e) {
			// The exception message doubles as the assertion text, so a failure shows what was
			// actually thrown.
			assertTrue(e.getMessage(), e.getMessage().contains("license"));
		}
		ISystemLogger systemLogger = (ISystemLogger) applicationContext.getBean("systemLogService");
		try {
			systemLogger.log("服务启动", SystemLogType.RESTART, LogLevelType.INFO, op, "k", "v", LogResultType.SUCCESS);
			fail("system log saved without licence");
		} catch (NullPointerException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("license"));
		}
		// No log_operation row was written for this op by either call.
		assertEquals(0, jdbc.queryForObject("select count(*) from log_operation where c_operator=?", Integer.class, op).intValue());
		// 暂存的操作日志由调度任务 logQueueTask 定时交给 operationLogger
		boolean scheduled = false;
		// The loop scans every scheduler task context for one whose id is logQueueTask.
		for (TaskContext c : applicationContext.getBean(SchedulerFactory.class).getScheduler().getTaskContexts()) {
			scheduled |= "logQueueTask".equals(c.getId());
		}
		assertTrue(scheduled);
	}

	@Test
	public void operationLogQueriesPageAndFilter() {
		// r1, r2 and r3 are dated 3, 2 and 1 hours ago; the 用户认证 row and the status -1 row exist
		// to be left out by the filters below.
		long r1 = operation(0, "设备管理", "添加设备", "10.1.1.1", "[门口摄像机]", "a", hoursAgo(3));
		long r2 = operation(0, "设备管理", "删除设备", "10.2.1.1", "[后门摄像机]", "a", hoursAgo(2));
		long r3 = operation(0, "设备管理", "添加设备", "192.168.0.5", "[O'Neil]", "a", hoursAgo(1));
		operation(0, "用户认证", "登录", "10.1.1.1", "[x]", "a", hoursAgo(0.5));
		operation(-1, "设备管理", "添加设备", "10.1.1.1", "[deleted]", "a", hoursAgo(0.2));
		// This param row name=门口摄像机 belongs to r1 and is the only match for the param-prefix query
		// further down.
		jdbc.update("insert into log_operation_params (i_status, i_operation_log_id, i_param_type, c_param_key, c_param_value)"
				+ " values (0, ?, 1, 'name', '门口摄像机')", r1);

		// 页码从1起, 新的在前; 超出末页时取末页; 已删除(状态-1)的不计
		Page page = operationLogDao.findByPage(1, 2, null, "设备管理", null, op, null, null, null, null, null, null, null);
		// Only r1, r2 and r3 count: the status -1 row is excluded and the 用户认证 row has another
		// business.
		assertEquals(3, page.getTotal());
		assertEquals(Arrays.<Object> asList(r3, r2), ids(page));
		// Page 9 of size 2 over three rows is clamped to page 2, which holds r1 alone.
		page = operationLogDao.findByPage(9, 2, null, "设备管理", null, op, null, null, null, null, null, null, null);
		assertEquals(2, page.getPageNo());
		assertEquals(Arrays.<Object> asList(r1), ids(page));
		// 动作包含, IP前缀
		page = operationLogDao.findByPage(1, 10, null, null, "添加", op, "10.1", null, null, null, null, null, null);
		assertEquals(Arrays.<Object> asList(r1), ids(page));
		// Even with 用户认证 passed as the business, this query returns the three 设备管理 rows, so the
		// 用户认证 row stays out of it.
		assertEquals(3, operationLogDao.findByPageNotAuth(1, 10, null, "用户认证", null, op, null, null, null, null, null,
				null, null).getTotal());

		// 按参数值前缀、按操作对象值(含引号)
		page = operationLogDao.findByPageForAlarm(1, 10, null, null, op,
				Collections.singletonList(new ConditionBean("name", "门口", ConditionType.START)), null, null, null);
		// The START condition matches param values beginning with 门口, which only r1's param row
		// has.
		assertEquals(Arrays.<Object> asList(r1), ids(page));
		// An EXACT match on an operate object value containing a single quote finds r3.
		page = operationLogDao.findByPageForAlarm(1, 10, null, new ConditionBean("k1", "O'Neil", ConditionType.EXACT), op,
				null, null, null, null);
		assertEquals(Arrays.<Object> asList(r3), ids(page));
	}

	@Test
	public void operationLogsBeforeTimeAreDeletedWithTheirParams() {
		// The remark keep.me is what the first delete call lists as a source to exclude.
		long old = operation(0, "设备管理", "添加设备", "10.1.1.1", "[v]", "keep.me", Timestamp.valueOf("2015-06-01 10:00:00"));
		jdbc.update("insert into log_operation_params (i_status, i_operation_log_id, i_param_type, c_param_key, c_param_value)"
				+ " values (0, ?, 0, 'name', 'x')", old);
		long auth = operation(0, "用户认证", "登录", "10.1.1.1", "[v]", "a", Timestamp.valueOf("2015-06-01 10:00:00"));
		long recent = operation(0, "设备管理", "添加设备", "10.1.1.1", "[v]", "a", hoursAgo(1));
		// The cutoff lies after the two 2015 rows and before the recent one.
		Date cut = Timestamp.valueOf("2016-01-01 00:00:00");

		// 排除的来源(remark)不删
		operationLogDao.deleteOperationBeforeTime(cut, Arrays.asList("keep.me"));
		// The excluded row survives the first delete.
		assertEquals(1, count("log_operation", old));
		// With a null exclusion list, the old row and its param rows are both removed.
		assertTrue(operationLogDao.deleteOperationBeforeTime(cut, null));
		assertEquals(0, count("log_operation", old));
		assertEquals(0, jdbc.queryForObject("select count(*) from log_operation_params where i_operation_log_id=?",
				Integer.class, old).intValue());
		// 用户认证日志另由 deleteAuthBeforeTime 删除
		assertEquals(1, count("log_operation", auth));
		assertTrue(operationLogDao.deleteAuthBeforeTime(cut));
		assertEquals(0, count("log_operation", auth));
		// The row newer than the cutoff survives both deletes.
		assertEquals(1, count("log_operation", recent));
	}

	private int count(String table, long id) {
		// The table name is concatenated into the SQL, and it only ever receives fixed names from
		// this class.
		return jdbc.queryForObject("select count(*) from " + table + " where i_id=?", Integer.class, id).intValue();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void systemLogQueriesFilterByTypeAndContent() {
		ISystemLogDao<SystemLog> systemLogDao = (ISystemLogDao<SystemLog>) applicationContext.getBean("systemLogDao");
		long[] ids = new long[3];
		// Each entry is a type, a content and an age in hours.
		Object[][] rows = { { 1, "服务启动", hoursAgo(2) }, { 2, "数据库连接失败", hoursAgo(1) }, { 1, "服务停止", hoursAgo(0.5) } };
		for (int i = 0; i < rows.length; i++) {
			jdbc.update("insert into log_system (i_status, i_system_log_type, c_content, c_server_index_code, c_create_time)"
					+ " values (0, ?, ?, ?, ?)", rows[i][0], rows[i][1], op, rows[i][2]);
			// The same max(i_id) lookup is used here, keyed by c_server_index_code instead of the
			// operator.
			ids[i] = jdbc.queryForObject("select max(i_id) from log_system where c_server_index_code=?", Long.class, op);
		}
		// Type 1 keeps the two type-1 rows, newest first: 服务停止 (ids[2]) and then 服务启动 (ids[0]).
		Page page = systemLogDao.findByPage(1, 10, 1, null, op, null, null, null, null);
		assertEquals(Arrays.<Object> asList(ids[2], ids[0]), ids(page));
		// The content filter "连接" matches only 数据库连接失败.
		page = systemLogDao.findByPage(1, 10, null, null, op, "连接", null, null, null);
		assertEquals(Arrays.<Object> asList(ids[1]), ids(page));
	}

	/** 操作对象名称本身含占位符时只替换一次 */
	@Test(timeout = 5000)
	public void aNameHoldingAPlaceholderIsSubstitutedOnce() {
		// The timeout makes a substitution that keeps rescanning its own output fail instead of
		// hanging.
		OperationContentBo content = new OperationContentBo();
		// The object's name is exactly the placeholder text it would replace.
		content.addOperateObject("k1", "{obj.k1}");
		content.setContent("添加 {obj.k1}");
		assertEquals("添加 {obj.k1}", content.getContent());
	}

	/** findLastLog 按时刻比较: 同一天更早时刻的日志也会取到 */
	@Test
	@SuppressWarnings("unchecked")
	public void lastSystemLogBeforeATimeOfTheSameDay() {
		ISystemLogDao<SystemLog> systemLogDao = (ISystemLogDao<SystemLog>) applicationContext.getBean("systemLogDao");
		// Two rows fall on the same day at 09:00 and 11:00, each with its time string as content.
		for (String time : new String[] { "2001-03-04 09:00:00", "2001-03-04 11:00:00" }) {
			jdbc.update("insert into log_system (i_status, i_system_log_type, c_content, c_server_index_code, c_create_time)"
					+ " values (0, 1, ?, ?, ?)", time, op, Timestamp.valueOf(time));
		}
		// At 12:00 the same day, the latest earlier row at 11:00 is expected.
		SystemLog last = systemLogDao.findLastLog(Timestamp.valueOf("2001-03-04 12:00:00"));
		// The null check turns a missing row into an assertion failure instead of a
		// NullPointerException.
		assertEquals("2001-03-04 11:00:00", last == null ? null : last.getCreateTimeStr());
	}
}
