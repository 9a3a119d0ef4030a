/*
 * Checks notification delivery: before any test instance is made, a local HTTP server is started
 * and listeners are registered in ConfigManager. The local listener writes into one queue and the
 * HTTP handler into another. Tests poll these queues with timeouts, because delivery runs on other
 * threads. Private static fields of the initializer and of NotifyManager are set by reflection, to
 * rerun registration and to drive cleaning. Notify records are written with SQL and then queried,
 * deleted and cleaned through the manager.
 */
package com.gk.essh.core.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gk.essh.core.ServiceLocator;
import com.gk.essh.core.notify.sender.NotifyInfo;
import com.gk.essh.core.notify.sender.ObserverStatus;
import com.gk.essh.core.notify.sender.ThreadAdapter;
import com.gk.sys.sws.core.test.SpringContextTestCase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sys.core.util.cm.ConfigManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;

/**
 * 通知: 启动时按 system.properties 的 [custom-events]、[notify-regist] 注册的监听者, 由 addNotify 与 sendNotify
 * 送达本地与HTTP监听者; 更新只转发给关心所改字段的监听者; 通知记录的写入受许可证检查, 查询与删除作用于以SQL写入的记录
 */
@ContextConfiguration(locations = "classpath:applicationContext.xml")
public class NotifyManagerTest extends SpringContextTestCase {

	/**
	 * The manager creates listeners by class name from the registration URL, so a static queue is
	 * the only way their calls reach the test.
	 */
	private static final BlockingQueue<String> local = new LinkedBlockingQueue<String>();
	private static final BlockingQueue<String> http = new LinkedBlockingQueue<String>();
	private static HttpServer server;

	/** 本地监听者, 按类名创建 */
	public static class Recorder extends AbstractNotifyListener {
		@Override
		public void notifys(String event) {
			// For example, localRec receiving userLoggedIn adds "localRec:userLoggedIn".
			local.add(getIdentify() + ":" + event);
		}
	}

	@BeforeClass
	public static void start() throws IOException {
		// Port 0 picks a free port; the real one is read back when the HTTP listener is
		// registered.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/notify", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				http.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery());
				// A length of -1 sends a 200 with no body.
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.start();
		String recorder = "local://" + Recorder.class.getName();
		// orgNameChanged is dataChanged1000 restricted to changes of the name field.
		ConfigManager.setConfiguration("custom-events", "orgNameChanged", "dataChanged1000[name]");
		ConfigManager.setConfiguration("notify-regist", "localRec", recorder + "?event=orgNameChanged,userLoggedIn&p=5&t=1");
		// otherRec is the only listener of deviceChanged, which the setup uses to see whether
		// registration has happened.
		ConfigManager.setConfiguration("notify-regist", "otherRec", recorder + "?event=deviceChanged");
		ConfigManager.setConfiguration("notify-regist", "httpRec",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/notify?event=userLoggedIn");
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Before
	public void registered() throws Exception {
		ServiceLocator.setContext(applicationContext);
		local.clear();
		http.clear();
		// An empty list for deviceChanged means this context has not registered listeners yet.
		if (NotifyManager.getNotifiier("deviceChanged").isEmpty()) {
			// 容器已在本JVM的其它测试中启动过, 监听者只在第一次启动时注册: 重走一次启动注册
			Field init = NotifyListenerInitializer.class.getDeclaredField("init");
			init.setAccessible(true);
			// Clearing the static init flag lets onApplicationEvent register the listeners again.
			init.set(null, false);
			applicationContext.getBean(NotifyListenerInitializer.class).onApplicationEvent(
					new ContextRefreshedEvent(applicationContext));
		}
	}

	private static NotifyBo notify(String operateType, String relationId) {
		NotifyBo bo = new NotifyBo();
		bo.setDataType("org");
		bo.setOperateType(operateType);
		bo.setRelationId(relationId);
		return bo;
	}

	@Test
	public void notificationReachesLocalAndHttpListenersOfItsEvent() throws Exception {
		NotifyBo bo = notify(NotifyManager.ADD, null);
		NotifyManager.addNotify("userLoggedIn", bo);
		// addNotify writes the matched listener ids into the bo, comma separated; they are
		// compared as a set, so order does not matter.
		assertEquals(new HashSet<String>(Arrays.asList("localRec", "httpRec")),
				new HashSet<String>(Arrays.asList(bo.getListener().split(","))));
		NotifyManager.sendNotify();

		assertEquals("localRec:userLoggedIn", local.poll(10, TimeUnit.SECONDS));
		String request = http.poll(10, TimeUnit.SECONDS);
		// The uuid changes on each call, so only the prefix up to it is compared.
		assertTrue(request, request.startsWith("POST event=userLoggedIn&id=httpRec&uuid="));
		// Short waits show that nothing else arrives; otherRec does not listen to userLoggedIn.
		assertNull(local.poll(300, TimeUnit.MILLISECONDS));
		assertNull(http.poll(10, TimeUnit.MILLISECONDS));
	}

	@Test
	public void updateGoesOnlyToListenersOfTheChangedField() throws Exception {
		// orgNameChanged 即 dataChanged1000[name]: 更新中有 name 才转发
		NotifyBo codeChanged = notify(NotifyManager.UPDATE, "{\"code\":\"A1\"}");
		NotifyBo nameChanged = notify(NotifyManager.UPDATE, "{\"name\":\"总部\"}");
		NotifyManager.addNotify("dataChanged1000", codeChanged);
		NotifyManager.addNotify("dataChanged1000", nameChanged);
		// A change of code alone matches no listener, so no listener is set.
		assertNull(codeChanged.getListener());
		assertEquals("localRec", nameChanged.getListener());
		NotifyManager.sendNotify();
		assertEquals("localRec:dataChanged1000", local.poll(10, TimeUnit.SECONDS));
		assertNull(local.poll(300, TimeUnit.MILLISECONDS));
	}

	/** 同一发送线程上排队的五十个以上通知全部依次送达 */
	@Test(timeout = 30000)
	public void moreThanFiftyPendingNotificationsOfOneThreadAreAllDelivered() throws Exception {
		Recorder recorder = new Recorder();
		recorder.setIdentify("many");
		// A thread with an empty map and its own wait queue; all 60 tasks are queued before start,
		// so they are all pending at once.
		ThreadAdapter thread = new ThreadAdapter(new HashMap<String, ThreadAdapter>());
		thread.setWaitList(new LinkedBlockingQueue<String>());
		for (int i = 0; i < 60; i++) {
			thread.addTask(new NotifyInfo("e" + i, recorder, "many", new ObserverStatus()));
		}
		thread.start();
		for (int i = 0; i < 60; i++) {
			// Each notify must arrive in the order queued, e0 to e59.
			assertEquals("many:e" + i, local.poll(10, TimeUnit.SECONDS));
		}
	}

	private static void setStatic(String name, Object value) throws Exception {
		Field field = NotifyManager.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** 开启清理、通知比清理周期更频繁时, 清理周期一到仍清除过期的通知记录 */
	@Test(timeout = 30000)
	public void expiredRecordsAreCleanedWhileNotifiesComeMoreOftenThanThePeriod() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(applicationContext.getBean("dataSource", DataSource.class));
		String listener = "c" + System.nanoTime();
		// The record is 30 days old, and the unique listener makes the count see only this row.
		jdbc.update("insert into log_notify (i_status, c_create_time, c_datatype, c_operate_type, c_listener, c_event)"
				+ " values (0, ?, 'org', '1', ?, 'deviceChanged')", new Timestamp(System.currentTimeMillis() - 30 * 86400000L), listener);
		String count = "select count(*) from log_notify where c_listener = '" + listener + "'";
		// Cleaning on, period 500 ms, last clean now: a clean is due only after the period has
		// passed.
		setStatic("needClean", true);
		setStatic("reCleanTime", 500L);
		setStatic("lastClean", System.currentTimeMillis());
		try {
			// Notifies every 100 ms, more often than the period, until the row is gone; the 30 s
			// timeout fails the test if it never is.
			while (jdbc.queryForInt(count) > 0) {
				NotifyManager.addNotify("deviceChanged", notify(NotifyManager.ADD, null));
				NotifyManager.sendNotify();
				Thread.sleep(100);
			}
		} finally {
			// Reset to null and 0 so that later tests are not driven by the values above.
			setStatic("needClean", null);
			setStatic("reCleanTime", 0L);
			setStatic("lastClean", 0L);
		}
	}

	private static List<Long> ids(List<NotifyBo> bos) {
		List<Long> ids = new ArrayList<Long>();
		for (NotifyBo bo : bos) {
			ids.add(bo.getId());
		}
		return ids;
	}

	@Test
	public void recordsAreRefusedWithoutLicenceAndSeededOnesQueriedAndDeleted() {
		String listener = "l" + System.nanoTime();
		NotifyBo bo = notify(NotifyManager.ADD, null);
		bo.setListener(listener);
		try {
			((INotifyPersistence) applicationContext.getBean("notifyPersistence")).persist(bo);
			fail("notify saved without licence");
		} catch (NullPointerException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("license"));
		}

		JdbcTemplate jdbc = new JdbcTemplate(applicationContext.getBean("dataSource", DataSource.class));
		// Each row is {data type, age in days}: two org rows of today, a device row of today, and
		// an org row 30 days old.
		Object[][] rows = { { "org", 0 }, { "org", 0 }, { "device", 0 }, { "org", 30 } };
		Long[] ids = new Long[rows.length];
		for (int i = 0; i < rows.length; i++) {
			Timestamp time = new Timestamp(System.currentTimeMillis() - (Integer) rows[i][1] * 86400000L);
			jdbc.update("insert into log_notify (i_status, c_create_time, c_datatype, c_operate_type, c_listener, c_event)"
					+ " values (0, ?, ?, '1', ?, 'dataChanged1000')", time, rows[i][0], listener);
			// Taking max(i_id) as the new row's id relies on ids growing with each insert.
			ids[i] = jdbc.queryForObject("select max(i_id) from log_notify where c_listener=?", Long.class, listener);
		}
		// Data type org, start 0, size 2: the two org rows of today.
		List<NotifyBo> page = NotifyManager.queryNotify("org", listener, 0, 2);
		assertEquals(Arrays.asList(ids[0], ids[1]), ids(page));
		assertEquals("dataChanged1000", page.get(0).getEvent());
		// No type filter, start 2, size 10: the device row and the old org row.
		assertEquals(Arrays.asList(ids[2], ids[3]), ids(NotifyManager.queryNotify(listener, 2, 10)));

		NotifyManager.deleteNotifyByIds(Arrays.asList(ids[0]));
		// After deleting the first row, the org rows left are the second and the old one.
		assertEquals(Arrays.asList(ids[1], ids[3]), ids(NotifyManager.queryNotify("org", listener)));
		// 清理7天前的通知记录
		((INotifyPersistence) applicationContext.getBean("notifyPersistence")).cleanExpireNotifyData(7);
		// Cleaning records older than 7 days removes only the 30 day old row.
		assertEquals(Arrays.asList(ids[1]), ids(NotifyManager.queryNotify("org", listener)));
	}
}
