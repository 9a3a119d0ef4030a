/*
 * Starts the web application from src/main/webapp in an embedded Jetty server beside a local
 * SwsServer, each on a free port. It then calls the application's published web services over HTTP
 * through ClientUtil. One test calls SysConfigService.remoteCfg and checks that node-config.xml,
 * the reloaded appDefine and the newest SWS system log all show the new index code. The other
 * registers a ws listener that points back at the application and counts the calls AroundWs
 * records. Both tests share the static servers; setUp saves the config file text and tearDown
 * writes it back and reloads appDefine.
 */
package com.gk.essh.extend.impl.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gk.essh.core.ServiceLocator;
import com.gk.essh.core.notify.Notifiable;
import com.gk.essh.core.notify.NotifyManager;
import com.gk.essh.core.notify.protocol.ListenerProtocol;
import com.gk.essh.core.notify.register.IListenerRegister;
import com.gk.essh.core.notify.register.WebServiceNotifier;
import com.gk.essh.www.app.IApplicationDefine;
import com.gk.sys.sws.ws.SwsServer;
import com.gk.sys.sws.core.ws.server.AroundWs;
import com.gk.sys.ws.client.ClientUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * web 应用经 Axis2 发布的Web服务: SysConfigService.remoteCfg 改写 node-config.xml 并使 appDefine 重新读取;
 * ws:// 监听者 (本程序的 DefaultWebServiceListener) 收到通知
 */
public class WebServicePublishTest {
	private static Server server;
	private static WebAppContext webapp;
	private static SwsServer sws;
	private static int port;
	private static ApplicationContext previousContext;

	private File nodeConfig;
	private String nodeConfigText;
	private IApplicationDefine appDefine;

	@BeforeClass
	public static void start() throws Exception {
		try {
			// An IllegalStateException here means no context was set yet. That is recorded as
			// null, so stop restores that same empty state.
			previousContext = ServiceLocator.getContext();
		} catch (IllegalStateException e) {
			previousContext = null;
		}
		// Port 0 lets the SWS server pick a free port; its real port is read back with getPort in
		// setUp and in the test XML.
		sws = SwsServer.start("127.0.0.1", 0, new File("stubs/sws-data"));
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 binds any free port; the real one can only be read from the connector after
		// server.start.
		connector.setPort(0);
		server.addConnector(connector);
		webapp = new WebAppContext("src/main/webapp", "/");
		// Parent-first class loading makes the web app use the test class path's classes, so
		// statics such as ServiceLocator, NotifyManager and AroundWs.methodMap are the same ones
		// the tests read.
		webapp.setParentLoaderPriority(true);
		// Makes server.start throw when the web app fails to start, instead of the tests running
		// against a context that never came up.
		webapp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webapp);
		server.start();
		port = connector.getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		sws.stop();
		// web 应用的容器已关闭, ServiceLocator 还给之前的容器
		ServiceLocator.setContext(previousContext);
		// ClientUtil 按线程保留的客户端随 web 应用一起关闭了连接, 去掉本线程的那一个
		Field clients = ClientUtil.class.getDeclaredField("clients");
		// The field is private, so it must be made accessible before its ThreadLocal can be read.
		clients.setAccessible(true);
		((ThreadLocal<?>) clients.get(null)).remove();
	}

	@Before
	public void setUp() throws Exception {
		WebApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(webapp.getServletContext());
		appDefine = context.getBean("appDefine", IApplicationDefine.class);
		// Points the application's sws.ws_port attribute at the port this run's SwsServer bound,
		// so the application's calls to SWS land in the store the test reads.
		appDefine.getAppAttrs().put("sws.ws_port", String.valueOf(sws.getPort()));
		// node-config.xml is resolved as a file on the class path, so it must be an unpacked
		// resource; its text is kept for tearDown.
		nodeConfig = new File(getClass().getClassLoader().getResource("node-config.xml").toURI());
		nodeConfigText = FileUtils.readFileToString(nodeConfig, "UTF-8");
	}

	@After
	public void tearDown() throws Exception {
		// Writing the saved text back and then reloading puts appDefine back to the original index
		// code and service name for the next test.
		FileUtils.writeStringToFile(nodeConfig, nodeConfigText, "UTF-8");
		appDefine.reload();
	}

	@Test
	public void remoteCfgRewritesNodeConfigReloadsAndLogsToSws() throws Exception {
		// The XML sets index code essh_node_009 and the service name, and points the sws section
		// at this run's SwsServer port.
		String xml = "<config><service index_code=\"essh_node_009\" name=\"远程节点\"/>"
				+ "<sws ip=\"127.0.0.1\" ws_port=\"" + sws.getPort() + "\" context_path=\"\"/></config>";
		String result = ClientUtil.callWs("http://127.0.0.1:" + port + "/services/SysConfigService", "remoteCfg",
				"http://ws.essh.gk.com", new Object[] { xml });
		assertEquals("true", result);
		assertTrue(FileUtils.readFileToString(nodeConfig, "UTF-8").contains("essh_node_009"));
		// appDefine is the same bean the service reloaded, so it shows the new code without the
		// test calling reload.
		assertEquals("essh_node_009", appDefine.getIndexCode());
		assertEquals("远程节点", appDefine.getAppAttr("service.name"));
		// The newest log is the last entry; the call must have appended one of type "2" whose
		// operated key is the new index code.
		List<Map<String, String>> logs = SwsServer.getStore().getSystemLogs();
		Map<String, String> log = logs.get(logs.size() - 1);
		assertEquals("远程配置", log.get("c_content"));
		assertEquals("essh_node_009", log.get("c_operate_object_keys"));
		assertEquals("2", log.get("i_system_log_type"));
		// 不是XML时不改写
		assertEquals("false", ClientUtil.callWs("http://127.0.0.1:" + port + "/services/SysConfigService", "remoteCfg",
				"http://ws.essh.gk.com", new Object[] { "not xml" }));
		// The refused call leaves the file as the first call wrote it.
		assertTrue(FileUtils.readFileToString(nodeConfig, "UTF-8").contains("essh_node_009"));
	}

	@Test
	public void wsListenerReceivesNotification() throws Exception {
		WebApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(webapp.getServletContext());
		IListenerRegister register = context.getBean("wsListenerRegister", IListenerRegister.class);
		ListenerProtocol protocol = new ListenerProtocol();
		protocol.setId("selfWs");
		protocol.setProtocol("ws");
		protocol.setUrl("127.0.0.1:" + port + "/services/DefaultWebServiceListener");
		protocol.addEvent("wsTestEvent");
		register.regist(protocol);
		// AroundWs counts are cumulative and keyed "Class.method"; a missing entry means no calls
		// yet, so the test compares against this baseline instead of an absolute number.
		AroundWs.MethodCount before = AroundWs.methodMap.get("DefaultWebServiceListener.notifys");
		long count = before == null ? 0 : before.getCount();

		// 注册后的监听者即 WebServiceNotifier, 调用 notifys(事件, 监听者id); 服务的 notifys(事件) 收下事件, 经 aroundWs 计数
		List<Notifiable> notifiers = NotifyManager.getNotifiier("wsTestEvent");
		assertEquals(1, notifiers.size());
		notifiers.get(0).notifys("wsTestEvent");
		// Asserting right after notifys means the remote call must finish before notifys returns.
		assertEquals(count + 1, calls());
		// The recorded arguments of the latest call are the event followed by ';'.
		assertEquals("wsTestEvent;", AroundWs.methodMap.get("DefaultWebServiceListener.notifys").getArguments());

		// 命名空间不符时服务不调用
		ListenerProtocol wrongNs = new ListenerProtocol();
		wrongNs.setId("wrongNs");
		wrongNs.setUrl("127.0.0.1:" + port + "/services/DefaultWebServiceListener");
		wrongNs.addParam("ns", "other.ns");
		// This notifier is built directly and never registered, so NotifyManager does not list it.
		// With namespace other.ns the service is not called, and the count stays at the earlier
		// value.
		new WebServiceNotifier(wrongNs).notifys("wsTestEvent");
		assertEquals(count + 1, calls());
	}

	/**
	 * Current number of DefaultWebServiceListener.notifys calls, or 0 if none has been recorded.
	 */
	private static long calls() {
		AroundWs.MethodCount m = AroundWs.methodMap.get("DefaultWebServiceListener.notifys");
		return m == null ? 0 : m.getCount();
	}
}
