/*
 * Exercises the application's session processor against the cache set up by
 * applicationContext.xml. A session is stored, found again through the cookie the store step
 * wrote, hidden from a request under another context path, and then removed. One Spring context is
 * opened before the tests and closed after them, and each test builds its requests and responses
 * from Spring mocks.
 */
package com.gk.essh.www.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.Cookie;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * 程序的 sessionProcessor: setSession 写入缓存并发出 cookie "<上下文路径>-GK_COOKIE",
 * 带此 cookie 的请求取回同一 session; removeSession 后不再存在, cookie 被删除。
 */
public class CacheSessionProcessorTest {

	private static ClassPathXmlApplicationContext context;

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	/**
	 * Builds a mock request for the given context path and cookie array; passing null gives a
	 * request with no cookies.
	 */
	private static MockHttpServletRequest request(String contextPath, Cookie[] cookies) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setContextPath(contextPath);
		request.setCookies(cookies);
		return request;
	}

	@Test
	public void sessionFoundFromCookieAndRemoved() {
		ISessionProcessor processor = context.getBean("sessionProcessor", ISessionProcessor.class);
		// The nanoTime suffix keeps the id unique, so a session left in the shared cache by an
		// earlier run cannot match.
		String sessionId = "s" + System.nanoTime();
		GkWebSession session = new GkWebSession();
		session.setAttribute(GkSession.KEY_SESSION_ID, sessionId);
		session.setAttribute(GkSession.KEY_SESSION_USER, "admin");

		MockHttpServletResponse response = new MockHttpServletResponse();
		// The last argument is the session timeout handed to the processor; true means the session
		// was stored.
		assertTrue(processor.setSession(request("/essh", null), response, session, 60000));
		// The cookie name is the context path without its leading slash plus -GK_COOKIE, so
		// "/essh" gives "essh-GK_COOKIE", and the cookie path is the context path with a trailing
		// slash.
		Cookie cookie = response.getCookie("essh-GK_COOKIE");
		assertEquals(sessionId, cookie.getValue());
		assertEquals("/essh/", cookie.getPath());

		MockHttpServletRequest next = request("/essh", new Cookie[] { new Cookie("essh-GK_COOKIE", sessionId) });
		assertTrue(processor.isSessionExist(next));
		GkSession found = processor.getSession(next);
		assertEquals(sessionId, found.getSessionId());
		assertEquals("admin", found.getUserName());
		// 其它上下文的请求不带本应用的 cookie
		assertNull(processor.getSession(request("", next.getCookies())));

		MockHttpServletResponse removed = new MockHttpServletResponse();
		assertTrue(processor.removeSession(removed, next));
		// A max age of 0 tells the browser to drop the cookie, so later requests no longer carry
		// the session id.
		assertEquals(0, removed.getCookie("essh-GK_COOKIE").getMaxAge());
		assertFalse(processor.isSessionExist(next));
		assertNull(processor.getSession(next));
	}

}
