/*
 * Loads applicationContext.xml once for the class and reads the MBeans it registers under the
 * com.gk.essh domain on the platform MBeanServer, as a JMX client would. Each test covers one view
 * (configuration, the two thread pools, notification listeners, locks, cache, menu codes) and
 * checks what the view reports against the matching Spring bean or static manager. The context and
 * the views live for the whole class. For that reason most tests that change shared state (config
 * values, pool size, listeners, locks, cache entries) undo it in finally blocks or through a
 * reload.
 */
package com.gk.essh.monitor.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gk.essh.core.lock.ILock;
import com.gk.essh.core.lock.ILockBuilder;
import com.gk.essh.core.notify.AbstractNotifyListener;
import com.gk.essh.core.notify.NotifyManager;
import com.gk.essh.www.action.IMenuHelper;
import com.gk.essh.www.app.IApplicationDefine;
import com.gk.sys.sws.ws.SwsServer;
import com.gk.sws.cache.core.common.CacheConstants;
import com.gk.sws.cache.manager.DataManager;
import com.sys.core.util.cm.ConfigManager;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 程序 applicationContext.xml 中 mbeanExporter 发布的监控视图, 经平台 MBeanServer 读属性、调用操作:
 * 配置、线程池、通知、锁、缓存。
 */
public class MonitorMBeansTest {

	/**
	 * String's class name, used as the JMX signature entry for every non-boolean argument.
	 */
	private static final String S = String.class.getName();

	private static ClassPathXmlApplicationContext context;
	/**
	 * mbeanExporter registers the views on this platform server, since every test finds them here.
	 */
	private static final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

	/** 测试用的通知监听者 */
	public static class JmxWatcher extends AbstractNotifyListener {
		public void notifys(String message) {
		}
	}

	@BeforeClass
	public static void startContext() {
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
	}

	@AfterClass
	public static void closeContext() {
		context.close();
	}

	/**
	 * Builds names such as com.gk.essh:type=lock,name=FileLock; a type or name with characters
	 * ObjectName rejects makes the constructor throw.
	 */
	private static ObjectName name(String type, String name) throws Exception {
		return new ObjectName("com.gk.essh:type=" + type + ",name=" + name);
	}

	/**
	 * MBeanServer.invoke needs parameter class names, which are derived here from the argument
	 * values. A Boolean maps to primitive "boolean" and anything else maps to String. For example,
	 * (key, true) gives {java.lang.String, boolean}. Only String and primitive boolean parameters
	 * can be expressed this way.
	 */
	private static Object invoke(ObjectName view, String operation, Object... args) throws Exception {
		String[] signature = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			signature[i] = args[i] instanceof Boolean ? boolean.class.getName() : S;
		}
		return server.invoke(view, operation, args, signature);
	}

	@Test
	public void everyViewIsExportedUnderTheDomain() throws Exception {
		Set<ObjectName> expected = new HashSet<ObjectName>(Arrays.asList(name("task", "SchedulerManager"),
				name("config", "Configuration"), name("executor", "EsshCoreThreadPool"), name("notify", "NotifyThreadPool"),
				name("notify", "NotifyManager"), name("lock", "ThreadLock"), name("lock", "FileLock"), name("lock", "DBLock"),
				name("cache", "Cache"), name("menu", "MenuHelper")));
		// The domain pattern returns every registered name. containsAll allows extra views, and
		// the full set is printed if one is missing.
		Set<ObjectName> exported = server.queryNames(new ObjectName("com.gk.essh:*"), null);
		assertTrue(exported.toString(), exported.containsAll(expected));
	}

	@Test
	public void configurationIsSetReadAndReloaded() throws Exception {
		ObjectName config = name("config", "Configuration");
		// The value is set only in memory, as the reload step below shows.
		invoke(config, "setConfiguration", "jmx-test", "jmx.key", "v1");
		assertEquals("v1", invoke(config, "getConfiguration", "jmx-test", "jmx.key"));
		// Reading through the static ConfigManager shows the view and the manager share one
		// configuration.
		assertEquals("v1", ConfigManager.getConfiguration("jmx-test", "jmx.key"));
		assertEquals(Collections.singletonMap("jmx.key", "v1"), invoke(config, "getSection", "jmx-test"));
		assertTrue(((Set<?>) server.getAttribute(config, "AllSectionNames")).containsAll(Arrays.asList("jmx-test", "database")));
		Map<?, ?> all = (Map<?, ?>) server.getAttribute(config, "AllConfigInfo");
		// AllConfigInfo maps each section name to its key/value map; the database section comes
		// from the file.
		assertEquals("essh", ((Map<?, ?>) all.get("database")).get("jdbc.username"));

		// 重新加载 system.properties: 只在内存中设置的值消失, 文件中的值仍在
		invoke(config, "reload");
		assertNull(invoke(config, "getConfiguration", "jmx-test", "jmx.key"));
		assertEquals(Collections.emptyMap(), invoke(config, "getSection", "jmx-test"));
		assertEquals("essh", invoke(config, "getConfiguration", "database", "jdbc.username"));
	}

	@Test(timeout = 20000)
	public void threadPoolSizesAndTasksAreShownAndResized() throws Exception {
		ObjectName core = name("executor", "EsshCoreThreadPool");
		ObjectName notify = name("notify", "NotifyThreadPool");
		// Expected sizes come from the thread-config section, so the test follows whatever the
		// config file holds.
		int coreSize = Integer.parseInt(ConfigManager.getConfiguration("thread-config", "service.thread.minimum"));
		assertEquals(coreSize, server.getAttribute(core, "CorePoolSize"));
		assertEquals(Integer.parseInt(ConfigManager.getConfiguration("thread-config", "service.thread.count")),
				server.getAttribute(core, "MaximumPoolSize"));
		// 通知的发送线程池是另一个 (NotifyManager 的两个线程)
		assertEquals(2, server.getAttribute(notify, "CorePoolSize"));
		assertEquals(2, server.getAttribute(notify, "MaximumPoolSize"));

		// 经 executorBean 执行的任务计入公共线程池
		long completed = (Long) server.getAttribute(core, "CompletedTaskCount");
		final CountDownLatch ran = new CountDownLatch(1);
		context.getBean("executorBean", Executor.class).execute(new Runnable() {
			public void run() {
				ran.countDown();
			}
		});
		// The latch shows the task ran, but the completed count may only rise after run returns.
		// The loop therefore polls every 20 ms, bounded by the 20 second test timeout.
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		while ((Long) server.getAttribute(core, "CompletedTaskCount") <= completed) {
			Thread.sleep(20);
		}

		// Raising only the core pool by 2 while the notify pool stays at 2 shows the two views
		// wrap different executors. The finally block puts the original size back even if an
		// assertion fails.
		server.setAttribute(core, new Attribute("CorePoolSize", coreSize + 2));
		try {
			assertEquals(coreSize + 2, server.getAttribute(core, "CorePoolSize"));
			assertEquals(2, server.getAttribute(notify, "CorePoolSize"));
		} finally {
			server.setAttribute(core, new Attribute("CorePoolSize", coreSize));
		}
	}

	@Test
	public void notificationListenersAreListedByEvent() throws Exception {
		ObjectName manager = name("notify", "NotifyManager");
		JmxWatcher watcher = new JmxWatcher();
		// The identify is the text shown before the parentheses in the listener listings.
		watcher.setIdentify("jmxWatcher");
		NotifyManager.registerListener("jmxTestEvent", watcher);
		try {
			assertEquals(true, server.getAttribute(manager, "Enable"));
			assertTrue(((List<?>) invoke(manager, "listRegistEvents")).contains("jmxTestEvent"));
			// mapRegistListener shows each listener as identify(full class name,toString()), while
			// listRegistListenerByEvent uses identify(simple class name). An event with no
			// listeners gives an empty list, not null.
			Map<?, ?> listeners = (Map<?, ?>) invoke(manager, "mapRegistListener");
			assertEquals(Collections.singletonList("jmxWatcher(" + JmxWatcher.class.getName() + "," + watcher + ")"),
					listeners.get("jmxTestEvent"));
			assertEquals(Collections.singletonList("jmxWatcher(JmxWatcher)"),
					invoke(manager, "listRegistListenerByEvent", "jmxTestEvent"));
			assertEquals(Collections.emptyList(), invoke(manager, "listRegistListenerByEvent", "jmxNoSuchEvent"));
		} finally {
			NotifyManager.unRegisterListener("jmxTestEvent", watcher);
		}
		// Checked after the finally block, so unregistering must leave the event with no
		// listeners.
		assertEquals(Collections.emptyList(), invoke(manager, "listRegistListenerByEvent", "jmxTestEvent"));
	}

	@Test(timeout = 30000)
	public void heldLocksAreListedCheckedAndReleased() throws Exception {
		final ObjectName thread = name("lock", "ThreadLock");
		final ObjectName file = name("lock", "FileLock");
		ObjectName db = name("lock", "DBLock");
		assertEquals("thread", server.getAttribute(thread, "LockMode"));
		assertEquals("file", server.getAttribute(file, "LockMode"));
		assertEquals("db", server.getAttribute(db, "LockMode"));

		// Both locks are taken on the test thread, which the check from another thread below
		// relies on.
		ILock threadLock = context.getBean("threadLockBuilder", ILockBuilder.class).lock("jmxTestThread");
		ILock fileLock = context.getBean("fileLockBuilder", ILockBuilder.class).lock("jmxTestFile");
		try {
			// 本进程持有的锁 (三种锁共用一个过期处理) 及剩余时间
			Map<?, ?> holders = (Map<?, ?>) server.getAttribute(thread, "CurrentProcessLockInfoAndExpireTimes");
			assertTrue(holders.toString(), holders.keySet().containsAll(Arrays.asList("jmxTestThread", "jmxTestFile")));
			// 默认10秒过期, 剩余时间以毫秒计
			String left = (String) holders.get("jmxTestThread");
			// The lock was just taken, so a value such as "9987ms" must match digits plus "ms" and
			// parse to at most 10000.
			assertTrue(left, left.matches("\\d+ms") && Long.parseLong(left.replace("ms", "")) <= 10000);
			assertEquals(true, server.getAttribute(file, "IsExpireTimeDisposeStart"));
			// BaseFilePath is the absolute form of lock-config's lock.file.path, and the file lock
			// for target jmxTestFile shows as jmxTestFile.lock.
			assertEquals(new File(ConfigManager.getConfiguration("lock-config", "lock.file.path")).getAbsolutePath(),
					server.getAttribute(file, "BaseFilePath"));
			assertTrue(Arrays.asList((String[]) server.getAttribute(file, "TargetLockFiles")).contains("jmxTestFile.lock"));

			// 另一个线程看到两个目标已被锁定, 未锁定的目标可用
			ExecutorService other = Executors.newSingleThreadExecutor();
			try {
				// get rethrows a failure inside the lambda as an ExecutionException, so an error
				// in any of the three calls fails the test.
				assertEquals(Arrays.asList(true, true, false), other.submit(() -> Arrays.asList(
						invoke(thread, "targetHasLocked", "jmxTestThread"), invoke(file, "targetHasLocked", "jmxTestFile"),
						invoke(thread, "targetHasLocked", "jmxTestFree"))).get());
			} finally {
				other.shutdownNow();
			}

			// 经视图释放
			invoke(thread, "releaseLock", "jmxTestThread");
			invoke(file, "releaseLock", "jmxTestFile");
			assertTrue(threadLock.hasUnLocked());
			assertTrue(fileLock.hasUnLocked());
			holders = (Map<?, ?>) server.getAttribute(thread, "CurrentProcessLockInfoAndExpireTimes");
			assertFalse(holders.containsKey("jmxTestThread") || holders.containsKey("jmxTestFile"));
			assertEquals(false, invoke(thread, "targetHasLocked", "jmxTestThread"));
			assertEquals(false, invoke(file, "targetHasLocked", "jmxTestFile"));
		} finally {
			// Runs whether or not the views released the locks, so a failed assertion still frees
			// them; by this point the views have already released them.
			threadLock.unLock();
			fileLock.unLock();
		}

		// 数据库锁: 没有许可证时无法写入锁记录, 目标总显示为已锁定
		JdbcTemplate jdbc = new JdbcTemplate(context.getBean("dataSource", DataSource.class));
		// Removes any leftover record, so the count below really shows that the query wrote
		// nothing.
		jdbc.update("delete from sys_lock where c_target = 'jmxTestDb'");
		assertEquals(true, invoke(db, "targetHasLocked", "jmxTestDb"));
		assertEquals(0, jdbc.queryForInt("select count(*) from sys_lock where c_target = 'jmxTestDb'"));
	}

	@Test
	public void cacheValuesAreSetAndReadByType() throws Exception {
		ObjectName cache = name("cache", "Cache");
		DataManager dataManager = context.getBean("dataManager", DataManager.class);
		// The nanoTime suffix keeps the test's keys apart from any other entries in the cache.
		String key = "jmxTest" + System.nanoTime();
		assertEquals("memory", server.getAttribute(cache, "CacheType"));
		try {
			// 不带类型的值 (视图称为临时值)
			invoke(cache, "setTempValue", key, "plain-value");
			assertEquals("plain-value", invoke(cache, "getTempCacheValue", key));
			assertEquals("plain-value", invoke(cache, "getCacheValue", key, true));
			assertEquals("plain-value", dataManager.get(key));

			invoke(cache, "setSessionValue", key + "s", "session-value");
			assertEquals("session-value", invoke(cache, "getSessionCacheValue", key + "s"));
			assertEquals("session-value", invoke(cache, "getCacheValue", key + "s", "session"));
			assertEquals("session-value", invoke(cache, "getCacheValue", key + "s", "session", true));
			// A session-typed value is not visible under the "temp" type.
			assertNull(invoke(cache, "getCacheValue", key + "s", "temp"));

			// 程序以 TEMP 类型写入的值只在 "temp" 类型下读到
			dataManager.set(key + "t", "temp-value", CacheConstants.DATA_TYPE.TEMP);
			assertEquals("temp-value", invoke(cache, "getCacheValue", key + "t", "temp"));
			assertNull(invoke(cache, "getSessionCacheValue", key + "t"));
		} finally {
			// Each entry is removed with the type it was stored under; the untyped one without a
			// type.
			dataManager.remove(key);
			dataManager.remove(key + "s", CacheConstants.DATA_TYPE.SESSION);
			dataManager.remove(key + "t", CacheConstants.DATA_TYPE.TEMP);
		}
	}

	@Test
	public void menuCodesAreLookedUpAndTheMemoryCacheShownAndCleared() throws Exception {
		ObjectName menu = name("menu", "MenuHelper");
		// 菜单编码由SWS平台 (替身) 按页面地址给出, 没有对应功能时为 "0"
		SwsServer sws = SwsServer.start("127.0.0.1", 0, new File("stubs/sws-data"));
		try {
			// Points the application's SWS calls at this server's port.
			context.getBean("appDefine", IApplicationDefine.class).getAppAttrs().put("sws.ws_port", String.valueOf(sws.getPort()));
			// 如JMX客户端的调用一样在另一线程中 (ClientUtil 每个线程缓存一个Axis2客户端)
			ExecutorService caller = Executors.newSingleThreadExecutor();
			try {
				// Both lookups run in one task on the caller thread. "/nowhere.action" has no
				// function, so it gives "0".
				assertEquals(Arrays.asList("menu_log", "0"), caller.submit(() -> Arrays.asList(
						invoke(menu, "getMenuCode", "/log/operation.action"), invoke(menu, "getMenuCode", "/nowhere.action"))).get());
			} finally {
				caller.shutdownNow();
			}
		} finally {
			sws.stop();
		}

		// 视图显示与清空的是 menuHelper 的内存缓存
		Map<String, String> cache = context.getBean("menuHelper", IMenuHelper.class).getMenuCacheInMemory();
		cache.put("/essh/log/operation.action", "menu_log");
		assertEquals(Collections.singletonMap("/essh/log/operation.action", "menu_log"),
				server.getAttribute(menu, "MenuCodeMapInMemory"));
		assertEquals("menu_log", invoke(menu, "getMenuCodeInMemory", "/essh/log/operation.action"));
		// The clear operation returns true.
		assertEquals(true, invoke(menu, "clearMenuCacheInMemory"));
		assertTrue(cache.isEmpty());
		assertNull(invoke(menu, "getMenuCodeInMemory", "/essh/log/operation.action"));
	}
}
