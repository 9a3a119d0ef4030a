/*
 * Runs the SWS-backed beans from applicationContext.xml against a local SwsServer. The server is
 * started once for the class on a free port and reads its data from stubs/sws-data. Before each
 * test, the appDefine attribute sws.ws_port is set to that server's port so the beans reach it.
 * Tests either write through a bean and read back what the server recorded through
 * SwsServer.getStore(), or ask a bean for data the server serves from its files. An error code
 * returned by the server reaches the caller as an ExpectedException carrying that code.
 */
package com.gk.essh.extend.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gk.essh.core.log.IOperationLogger;
import com.gk.essh.core.log.ISystemLogger;
import com.gk.essh.core.log.ITaskLogger;
import com.gk.essh.core.log.LogLevelType;
import com.gk.essh.core.log.LogResultType;
import com.gk.essh.core.log.OperationContentBo;
import com.gk.essh.core.log.OperationLogBo;
import com.gk.essh.core.log.SystemLogType;
import com.gk.essh.core.log.TaskLogBo;
import com.gk.essh.core.notify.INotifyPersistence;
import com.gk.essh.core.notify.IServiceQueryer;
import com.gk.essh.core.notify.NotifyBo;
import com.gk.essh.exception.ExpectedException;
import com.gk.essh.extend.entity.Constant;
import com.gk.essh.extend.impl.view.service.IConstantService;
import com.gk.essh.www.action.IMenuHelper;
import com.gk.essh.www.app.IApplicationDefine;
import com.gk.essh.www.bean.UserOnlineInfo;
import com.gk.essh.www.filter.url.IURLFilter;
import com.gk.essh.www.session.IUserOnlineInfoService;
import com.gk.sws.cache.core.common.CacheConstants;
import com.gk.sws.cache.manager.DataManager;
import com.gk.sys.sws.core.test.SpringContextTestCase;
import com.gk.sys.sws.ws.SwsServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.aop.framework.Advised;
import org.springframework.test.context.ContextConfiguration;

/**
 * 经SWS平台的实现 (bean 名见 applicationContext.xml 的 "SWS 平台" 一节) 对 stubs 中的SWS平台替身工作:
 * 日志与通知记录存到平台, 常量、菜单编码、url 权限、在线用户信息取自平台; 平台的错误码成为调用者的异常
 */
@ContextConfiguration(locations = "classpath:applicationContext.xml")
public class SwsServicesTest extends SpringContextTestCase {
	/**
	 * Shared by every test of the class; it is set in start and shut down in stop.
	 */
	private static SwsServer sws;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the server choose a free port, and pointAtStandIn later reads the chosen one
		// back through getPort.
		sws = SwsServer.start("127.0.0.1", 0, new File("stubs/sws-data"));
	}

	@AfterClass
	public static void stop() {
		sws.stop();
	}

	@Before
	public void pointAtStandIn() {
		IApplicationDefine appDefine = applicationContext.getBean("appDefine", IApplicationDefine.class);
		// This runs before every test because the port is only known at run time; otherwise the
		// SWS beans would keep whatever sws.ws_port the configuration already holds.
		appDefine.getAppAttrs().put("sws.ws_port", String.valueOf(sws.getPort()));
	}

	@Test
	public void settingsPickDatabaseImplementations() throws Exception {
		// operationLogger may be wrapped in transaction proxies, so both beans are unwrapped
		// before the identity check, while notifyPersistence is compared as it is.
		assertSame(target(applicationContext.getBean("databaseOperationLogService")),
				target(applicationContext.getBean("operationLogger")));
		assertSame(applicationContext.getBean("databaseNotifyPersistence"), applicationContext.getBean("notifyPersistence"));
	}

	/** 去掉事务代理 */
	private static Object target(Object bean) throws Exception {
		// The loop handles a proxy wrapping another proxy, and a bean that is not Advised comes
		// back unchanged.
		while (bean instanceof Advised) {
			bean = ((Advised) bean).getTargetSource().getTarget();
		}
		return bean;
	}

	@Test
	public void logsLandInSwsStore() {
		OperationLogBo bo = new OperationLogBo();
		bo.setCreator("admin");
		bo.setBusiness("user");
		bo.setAct("edit");
		OperationContentBo content = new OperationContentBo();
		content.addOperateObject("u2", "张三");
		content.setContent("修改用户 {obj.u2}");
		content.addNewParam("name", "张三<1>");
		content.addOldParam("name", "张三");
		bo.setOperationContentBo(content);
		applicationContext.getBean("operationLoggerBySws", IOperationLogger.class).log(bo, true);
		// Taking the last stored entry keeps the check independent of logs written earlier in the
		// run.
		List<Map<String, String>> ops = SwsServer.getStore().getOperationLogs();
		Map<String, String> op = ops.get(ops.size() - 1);
		// The bo never sets a server index code, so the value seen here was filled in on the way
		// to the server.
		assertEquals("essh_node_001", op.get("c_server_index_code"));
		// The {obj.u2} placeholder is replaced by the operate object's name, so "修改用户 {obj.u2}" is
		// stored as "修改用户 张三".
		assertEquals("修改用户 张三", op.get("c_content"));
		// Keys and params are flattened into bracketed strings such as "[name:张三<1>]", and the
		// angle brackets in a value come through unchanged.
		assertEquals("[u2]", op.get("c_operate_object_keys"));
		assertEquals("[name:张三<1>]", op.get("c_new_params"));
		assertEquals("[name:张三]", op.get("c_old_params"));

		applicationContext.getBean("systemLoggerBySws", ISystemLogger.class).log("重启完成", SystemLogType.RESTART,
				LogLevelType.WARN, "system", "k", "v", LogResultType.FAIL);
		List<Map<String, String>> sys = SwsServer.getStore().getSystemLogs();
		Map<String, String> s = sys.get(sys.size() - 1);
		assertEquals("重启完成", s.get("c_content"));
		// The enums arrive as numeric strings: RESTART as "1", WARN as "2" and FAIL as "-1".
		assertEquals("1", s.get("i_system_log_type"));
		assertEquals("2", s.get("i_level"));
		assertEquals("-1", s.get("i_operate_result"));

		ITaskLogger taskLogger = applicationContext.getBean("taskLogger", ITaskLogger.class);
		TaskLogBo task = new TaskLogBo();
		task.setTaskId("cleanTask");
		task.setTaskName("清理");
		// The same taskId is logged with result 0 and then result 1, and the loop below expects
		// exactly one entry holding "1", so the second call replaces the first.
		task.setReslut(0);
		taskLogger.log(task);
		task.setReslut(1);
		taskLogger.log(task);
		int n = 0;
		for (Map<String, String> t : SwsServer.getStore().getTasks()) {
			if ("cleanTask".equals(t.get("taskId"))) {
				n++;
				assertEquals("1", t.get("result"));
				assertEquals("essh_node_001", t.get("nodeIndexCode"));
			}
		}
		assertEquals(1, n);
		// 平台的错误码 (缺任务ID) 成为 ExpectedException
		try {
			// A TaskLogBo with no task ID makes the server answer with code 2, which the logger
			// throws as an ExpectedException.
			taskLogger.log(new TaskLogBo());
			fail();
		} catch (ExpectedException e) {
			assertEquals("2", e.getCode());
		}
	}

	@Test
	public void notificationsPersistPageAndDelete() {
		INotifyPersistence persistence = applicationContext.getBean("notifyPersistenceBySws", INotifyPersistence.class);
		// 关联ID为JSON, 其引号须在表格报文的属性中转义
		String relationId = "{\"name\":\"总部\"}";
		List<NotifyBo> bos = new ArrayList<NotifyBo>();
		for (String id : new String[] { "a1", "a2", "a3" }) {
			NotifyBo bo = new NotifyBo();
			bo.setEvent("swsEvent");
			bo.setDataType("swsOrg");
			bo.setOperateType("1");
			bo.setDataId(id);
			bo.setListener("swsWatcher");
			bo.setRelationId(relationId);
			bos.add(bo);
		}
		persistence.persist(bos);
		NotifyBo other = new NotifyBo();
		other.setEvent("swsEvent");
		other.setDataType("swsUser");
		other.setDataId("u1");
		other.setListener("swsWatcher");
		other.setRelationId(relationId);
		persistence.persist(other);

		// Page 1 of size 2 for swsOrg returns newest first (a3, a2), and page 2 holds only a1.
		List<NotifyBo> page = persistence.queryNotify("swsOrg", "swsWatcher", 1, 2);
		assertEquals(2, page.size());
		assertEquals("a3", page.get(0).getDataId());
		assertEquals("a2", page.get(1).getDataId());
		assertEquals(relationId, page.get(0).getRelationId());
		assertEquals(relationId, persistence.queryNotify("swsUser", "swsWatcher").get(0).getRelationId());
		assertEquals("a1", persistence.queryNotify("swsOrg", "swsWatcher", 2, 2).get(0).getDataId());
		// Querying by listener alone counts all four records across both data types.
		assertEquals(4, persistence.queryNotify("swsWatcher").size());
		// The resend query includes swsEvent while records for that event remain stored.
		assertTrue(persistence.queryReSendNotify().contains("swsEvent"));

		// This deletes a3 and a2 by their ids, then deletes the swsUser record, so only a1 is
		// left.
		persistence.deleteNotifyByIds(Arrays.asList(page.get(0).getId(), page.get(1).getId()));
		persistence.deleteNotifyById(persistence.queryNotify("swsUser", "swsWatcher").get(0).getId());
		List<NotifyBo> left = persistence.queryNotify("swsWatcher", 1, 10);
		assertEquals(1, left.size());
		assertEquals("a1", left.get(0).getDataId());
	}

	@Test
	public void constantsFromSws() throws Exception {
		IConstantService noCached = applicationContext.getBean("noCachedConstantServiceBySws", IConstantService.class);
		// get returns the constant's value and name, and returns null for a key the server does
		// not know.
		Constant male = noCached.get("sys.sex.male");
		assertEquals("1", male.getValue());
		assertEquals("男", male.getName());
		assertNull(noCached.get("sys.sex.none"));
		// 直接子项, 停用的除外, 按 value 排序
		List<Constant> sexes = noCached.list("sys.sex");
		// Two of the sys.sex children are listed, ordered male then female by value.
		assertEquals(2, sexes.size());
		assertEquals("sys.sex.male", sexes.get(0).getKey());
		assertEquals("sys.sex.female", sexes.get(1).getKey());
		// For sys.level, list returns one entry and listAll returns two, so listAll also includes
		// what list leaves out.
		assertEquals(1, noCached.list("sys.level").size());
		assertEquals(2, noCached.listAll("sys.level").size());
		IConstantService cached = applicationContext.getBean("constantServiceBySws", IConstantService.class);
		// 共用的 memcached 中可能留有上次运行缓存的列表: 先删去, 答案才来自SWS平台
		applicationContext.getBean("dataManager", DataManager.class).remove("key_list.sys.sex", CacheConstants.DATA_TYPE.DB);
		// Sorting by "key" puts sys.sex.female first, the reverse of the value order above.
		List<Constant> byKey = cached.list("sys.sex", "key");
		assertEquals(2, byKey.size());
		assertEquals("sys.sex.female", byKey.get(0).getKey());
	}

	@Test
	public void menuCodeAndUrlPrivilege() {
		IMenuHelper menuHelper = applicationContext.getBean("menuHelper", IMenuHelper.class);
		// When no menu matches the URL, getMenuCode returns "0".
		assertEquals("menu_log", menuHelper.getMenuCode("/essh", "/log/operation.action", 8080));
		assertEquals("0", menuHelper.getMenuCode("/essh", "/nowhere.action", 8080));

		IURLFilter filter = applicationContext.getBean("urlFilter", IURLFilter.class);
		// The answer depends on the second argument: with "2" the log page is allowed and the user
		// list refused, while with "1" both are allowed.
		assertTrue(filter.canAccess("/log/operation.action", "2"));
		assertFalse(filter.canAccess("/user/list.action", "2"));
		assertTrue(filter.canAccess("/user/list.action", "1"));
		// 所有登录用户可访问的不问平台
		assertTrue(filter.canAccess("/localeJs.action", "3"));
		// Paths under /baseui/ are skipped by the filter altogether.
		assertTrue(filter.isIgnoreURL("/baseui/a.js"));
	}

	@Test
	public void userOnlineInfoByIdAndCode() {
		IUserOnlineInfoService service = applicationContext.getBean("userOnlineInfoServiceBySws", IUserOnlineInfoService.class);
		// Id 2 resolves to zhangsan with organisation and domain details, and an unknown id such
		// as 99 gives null.
		UserOnlineInfo info = service.queryUserInfoById(2);
		assertEquals("zhangsan", info.getUserAccount());
		assertEquals(5, info.getPriority());
		assertEquals(101, info.getOrgId());
		assertEquals("研发部", info.getOrgName());
		assertEquals("001001", info.getOrgIndexCode());
		assertEquals(1, info.getDomianId());
		assertNull(service.queryUserInfoById(99));

		// The lookup by index code fills in the numeric user id as well.
		info = service.queryUserInfoByIndexCode("user_li");
		assertEquals(3, info.getUserId());
		assertEquals("lisi", info.getUserAccount());
		assertEquals("华东分部", info.getOrgName());
		assertEquals(2, info.getDomianId());
	}

	@Test
	public void serviceQueryerFindsServicesByType() {
		IServiceQueryer queryer = applicationContext.getBean("serviceQueryer", IServiceQueryer.class);
		// Type "1000" maps to a list holding one host:port/path string.
		assertEquals(Arrays.asList("127.0.0.1:8081/umcc"), queryer.getServiceByType("1000"));
	}
}
