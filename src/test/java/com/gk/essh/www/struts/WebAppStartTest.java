/*
 * Boots the web application from src/main/webapp in embedded Jetty on a loopback port. Over real
 * HTTP it checks that an existing file under /baseui/ is served with its content and that an
 * absent one gives 404. The server is started once before the test and stopped after it.
 */
package com.gk.essh.www.struts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 在 Jetty 中启动 src/main/webapp 的 web 应用, 经真实的 Struts 过滤器取 /baseui/ 下的文件
 */
public class WebAppStartTest {
	private static Server server;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 lets the operating system pick a free port; the chosen one can only be read from
		// the connector after start.
		connector.setPort(0);
		server.addConnector(connector);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Parent-first class loading makes the web application use the classes already on the test
		// classpath.
		webapp.setParentLoaderPriority(true);
		// A failed deployment makes start throw, so the test stops there instead of failing later
		// on unexplained 404 responses.
		webapp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webapp);
		server.start();
		port = connector.getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void servesBaseuiFileFromPackageAndMissingIs404() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/baseui/test.js").openConnection();
		assertEquals(200, conn.getResponseCode());
		InputStream in = conn.getInputStream();
		assertTrue(IOUtils.toString(in, "UTF-8").contains("baseui = \"ok\""));
		in.close();
		conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/baseui/missing.js").openConnection();
		assertEquals(404, conn.getResponseCode());
	}
}
