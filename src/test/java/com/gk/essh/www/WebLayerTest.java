/*
 * Runs the web app in embedded Jetty from src/main/webapp plus src/test/webapp and sends real HTTP
 * requests with HttpURLConnection. The requests exercise test actions and results, cookies,
 * uploads, validation, operation logging, the login filter and date conversion. start swaps
 * errorcode.path to add the test error code file, clears the ErrorCodeUtil cache and inserts
 * webtest.* locale texts through generalDao. stop deletes those rows and restores the setting and
 * the cache. Small helpers open a connection with header pairs, read the body of both success and
 * error responses, post a multipart upload and pull a cookie value from Set-Cookie.
 */
package com.gk.essh.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gk.essh.core.log.LogLevelType;
import com.gk.essh.core.log.LogResultType;
import com.gk.essh.core.log.OperationContentBo;
import com.gk.essh.core.log.OperationLogBo;
import com.gk.essh.util.LocaleTextUtil;
import com.gk.essh.util.errorcode.ErrorCodeUtil;
import com.gk.essh.www.session.GkSession;
import com.gk.essh.www.session.GkWebSession;
import com.gk.essh.www.session.ISessionProcessor;
import com.gk.essh.www.webtest.RecordingOperationLogger;
import com.gk.extend.hibernate.dao.IGeneralDao;
import com.sys.core.util.cm.ConfigManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import javax.servlet.http.Cookie;

import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * web 层经 Jetty 和真实的 Struts 过滤器: src/main/webapp 加上 src/test/webapp (测试的 action、模板、过滤器),
 * 测试的 action 继承 BaseAction, 使用 struts.xml 的 esshStack; 国际化文本以 SQL 写入 PostgreSQL
 */
public class WebLayerTest {
	private static final String SECTION = "system-constant";
	private static Server server;
	private static int port;
	private static String errorCodePath;
	private static IGeneralDao<?> generalDao;
	private static ISessionProcessor sessionProcessor;

	@BeforeClass
	public static void start() throws Exception {
		// Saved so stop can put the original path back.
		errorCodePath = ConfigManager.getConfiguration(SECTION, "errorcode.path");
		ConfigManager.setConfiguration(SECTION, "errorcode.path", "errorcode/errorcode.xml,errorcode/webtest-errorcode.xml");
		// Clearing the cache makes the next lookup read the new file list instead of error codes
		// loaded from the old one.
		ErrorCodeUtil.clearCache();
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		server.addConnector(connector);
		WebAppContext webapp = new WebAppContext();
		webapp.setContextPath("/");
		// Resources are looked up in both directories, so the test actions, templates and filters
		// are served alongside the main application.
		webapp.setBaseResource(new ResourceCollection(new String[] { "src/main/webapp", "src/test/webapp" }));
		// Jetty applies the override descriptor after web.xml, which adds the test settings to the
		// main deployment.
		webapp.setOverrideDescriptor("src/test/webapp/WEB-INF/web-override.xml");
		webapp.setParentLoaderPriority(true);
		webapp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webapp);
		server.start();
		port = connector.getLocalPort();
		// Throws if the root context did not start, instead of returning null.
		WebApplicationContext context = WebApplicationContextUtils.getRequiredWebApplicationContext(webapp.getServletContext());
		generalDao = context.getBean("generalDao", IGeneralDao.class);
		sessionProcessor = context.getBean("sessionProcessor", ISessionProcessor.class);
		// Deletes every code starting with "webtest." first, so rows left by an earlier run don't
		// duplicate the four inserted below.
		generalDao.excuteInsert("delete from sys_locale_text where c_code like 'webtest.%'", null);
		// hello exists in two languages, greet has a {0} placeholder, and zeta sorts last; the
		// paging and locale tests depend on these four rows.
		String[][] rows = { { "webtest.hello", "zh_CN", "你好" }, { "webtest.hello", "en_US", "Hello" },
				{ "webtest.greet", "zh_CN", "你好, {0}" }, { "webtest.zeta", "zh_CN", "末" } };
		for (String[] row : rows) {
			generalDao.excuteInsert("insert into sys_locale_text (i_status, c_code, c_language, c_value) values (0, ?, ?, ?)", row);
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		generalDao.excuteInsert("delete from sys_locale_text where c_code like 'webtest.%'", null);
		server.stop();
		ConfigManager.setConfiguration(SECTION, "errorcode.path", errorCodePath);
		ErrorCodeUtil.clearCache();
	}

	/**
	 * Headers are name/value pairs: ("Cookie", "a=b") sets one header, and an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static HttpURLConnection open(String path, String... headers) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		for (int i = 0; i < headers.length; i += 2) {
			c.setRequestProperty(headers[i], headers[i + 1]);
		}
		return c;
	}

	private static String read(HttpURLConnection c) throws IOException {
		// getInputStream throws for status 400 and above, including the filter's 900, so the error
		// stream is read instead; it can be null, which gives "".
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		try {
			return in == null ? "" : IOUtils.toString(in, "UTF-8");
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	private static String get(String path, String... headers) throws IOException {
		return read(open(path, headers));
	}

	private static String upload(String fileName, byte[] content) throws IOException {
		// Uses the fixed boundary XyZ: one part named doc with the given file name, then the
		// closing --XyZ--.
		HttpURLConnection c = open("/webtest/upload.action", "Content-Type", "multipart/form-data; boundary=XyZ");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: text/plain\r\n\r\n").getBytes("UTF-8"));
		out.write(content);
		out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		out.close();
		return read(c);
	}

	/**
	 * Returns the text between "name=" and the first ';'. For example,
	 * "list.action%40sort=createTime:DESC; Path=/" gives "createTime:DESC". The response must
	 * carry a Set-Cookie header, and the matching entry must contain a ';'; otherwise null is
	 * returned when none matches.
	 */
	private static String setCookie(HttpURLConnection c, String name) {
		List<String> cookies = c.getHeaderFields().get("Set-Cookie");
		for (String cookie : cookies) {
			if (cookie.startsWith(name + "=")) {
				return cookie.substring(name.length() + 1, cookie.indexOf(';'));
			}
		}
		return null;
	}

	@Test
	public void localeJsReplacesKeysWithTheTextsOfTheSessionsLocale() throws Exception {
		// Without a session the zh_CN text is used, and a key with no text becomes an empty
		// string.
		assertEquals("var webtest = {hello: \"你好\", missing: \"\"};\n", get("/localeJs.action?jsName=webtest"));
		// 登录后 (session 在 memcached 中) 以 isLocale 换语言
		GkWebSession session = new GkWebSession();
		// The nanoTime suffix gives each run its own session id.
		session.setAttribute(GkSession.KEY_SESSION_ID, "webtest-" + System.nanoTime());
		MockHttpServletResponse response = new MockHttpServletResponse();
		// setSession stores the session with timeout 60 and sets its cookie on the mock response.
		// That cookie is then sent as a real Cookie header.
		assertTrue(sessionProcessor.setSession(new MockHttpServletRequest(), response, session, 60));
		Cookie cookie = response.getCookies()[0];
		assertEquals("var webtest = {hello: \"Hello\", missing: \"\"};\n", get("/localeJs.action?jsName=webtest&isLocale=en_US",
				"Cookie", cookie.getName() + "=" + cookie.getValue()));
		assertEquals("Hello", LocaleTextUtil.getLocalText("webtest.hello", "en_US"));
		// {0} is replaced by the first argument.
		assertEquals("你好, 张三", LocaleTextUtil.getLocalText("webtest.greet", "zh_CN", new Object[] { "张三" }));
	}

	@Test
	public void jsonTreeResultWritesTheActionsTree() throws Exception {
		HttpURLConnection c = open("/webtest/tree.action");
		JsonNode root = new ObjectMapper().readTree(read(c));
		assertTrue(c.getContentType().startsWith("text/json"));
		assertEquals("根", root.get("label").getTextValue());
		JsonNode child = root.get("children").get(0);
		assertEquals("2", child.get("id").getTextValue());
		assertEquals("1", child.get("parentId").getTextValue());
	}

	@Test
	public void baseActionPagesAndSortsByRequestParameters() throws Exception {
		// start is a 1-based page number. Four rows match; in ascending order they are greet,
		// hello, hello, zeta, so page 2 of size 2 holds the second hello and then zeta/zh_CN.
		String page2 = get("/webtest/list.action?entity.code=webtest.&start=2&limit=2&sort=code:asc");
		assertTrue(page2, page2.startsWith("4,webtest.hello/"));
		assertTrue(page2, page2.endsWith(",webtest.zeta/zh_CN;code:ASC;你好"));
		// start 小于1时为第1页
		String page1 = get("/webtest/list.action?entity.code=webtest.&start=0&limit=1&sort=code:desc");
		assertEquals("4,webtest.zeta/zh_CN;code:DESC;你好", page1);
	}

	@Test
	public void sortAndPageSizeAreKeptInCookies() throws Exception {
		HttpURLConnection first = open("/webtest/list.action?entity.code=webtest.");
		assertTrue(read(first).startsWith("4,"));
		// With no sort parameter the default createTime:DESC comes back in a cookie named after
		// the action; %40 is the URL-encoded '@'.
		assertEquals("createTime:DESC", setCookie(first, "list.action%40sort"));
		// Sort and page size arrive only as cookies here: limit=1 gives one row, and the sort is
		// sent back upper-cased as code:DESC.
		HttpURLConnection second = open("/webtest/list.action?entity.code=webtest.", "Cookie",
				"list.action%40sort=code:desc; limit=1");
		assertEquals("4,webtest.zeta/zh_CN;code:DESC;你好", read(second));
		assertEquals("code:DESC", setCookie(second, "list.action%40sort"));
	}

	@Test
	public void uploadIsRefusedForSizeAndExtensionAndAcceptedOtherwise() throws Exception {
		// 200 bytes exceed the 100-byte limit the message names; the .exe file is refused because
		// only .txt is allowed.
		String tooLarge = upload("big.txt", new byte[200]);
		assertTrue(tooLarge, tooLarge.contains("doc: 文件大小不能超过100.0B"));
		String badExtension = upload("run.exe", "x".getBytes("UTF-8"));
		assertTrue(badExtension, badExtension.contains("doc: 只允许上传以下扩展名的文件: .txt"));
		assertEquals("ok.txt:hello", upload("ok.txt", "hello".getBytes("UTF-8")));
	}

	@Test
	public void validationRejectsBadInputAsPageOrJsonAndPassesGoodInput() throws Exception {
		// With X-Requested-With set to XMLHttpRequest, field errors come back as JSON instead of a
		// page.
		HttpURLConnection ajax = open("/webtest/save.action?name=", "X-Requested-With", "XMLHttpRequest");
		assertEquals("{\"success\":false,\"fieldErrors\":{\"name\":\"不能为空\"}}", read(ajax).trim());
		assertTrue(ajax.getContentType().startsWith("application/json"));
		String tooLong = get("/webtest/save.action?name=toolongname");
		assertTrue(tooLong, tooLong.contains("name: 长度不能超过8个字符"));
		String notMatching = get("/webtest/save.action?name=ABC");
		assertTrue(notMatching, notMatching.contains("name: 格式不正确"));
		// validateSave()
		String taken = get("/webtest/save.action?name=taken");
		// "taken" passes the field rules and is refused only by validateSave.
		assertTrue(taken, taken.contains("name: 名称已存在"));
		assertEquals("saved good", get("/webtest/save.action?name=good"));
	}

	/**
	 * The log can appear after the response has been sent. The helper therefore polls the recorded
	 * logs up to 50 times at 100 ms, about 5 seconds, matching the remark class.method, and then
	 * fails.
	 */
	private static OperationLogBo logOf(String method) throws InterruptedException {
		String remark = "com.gk.essh.www.webtest.WebTestAction." + method;
		for (int i = 0; i < 50; i++) {
			for (OperationLogBo bo : RecordingOperationLogger.LOGS) {
				if (remark.equals(bo.getRemark())) {
					return bo;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no operation log of " + remark);
	}

	@Test
	public void operationLogCarriesModuleAndActOfTheErrorCodeFileOnSuccessAndFailure() throws Exception {
		RecordingOperationLogger.LOGS.clear();
		assertEquals("saved fine", get("/webtest/save.action?name=fine"));
		// fail.action answers 500, and its log still carries one content entry with a FAIL result.
		assertEquals(500, open("/webtest/fail.action").getResponseCode());

		OperationLogBo saved = logOf("save");
		// Business, module and act come from the test error code file that start adds to
		// errorcode.path.
		assertEquals("网页测试", saved.getBusiness());
		assertEquals("日志模块", saved.getModule());
		assertEquals("保存", saved.getAct());
		assertEquals(Integer.valueOf(LogLevelType.INFO.getValue()), saved.getLevel());
		OperationContentBo content = saved.getOperationContentBos().get(0);
		assertEquals("saved fine", content.getContent());
		assertEquals(Integer.valueOf(LogResultType.SUCCESS.getValue()), content.getOperateResult());

		OperationLogBo failed = logOf("fail");
		assertEquals("失败操作", failed.getAct());
		assertEquals(1, failed.getOperationContentBos().size());
		assertEquals(Integer.valueOf(LogResultType.FAIL.getValue()), failed.getOperationContentBos().get(0).getOperateResult());
	}

	@Test
	public void gkFilterAnswersWithStatus900AsJsonOrForward() throws Exception {
		// The guarded page is requested without a login, so the answer is status 900 with
		// ErrorCode and URL-encoded ErrorMsg headers.
		HttpURLConnection ajax = open("/guarded/page.html", "X-Requested-With", "XMLHttpRequest");
		assertEquals(900, ajax.getResponseCode());
		assertEquals("10001", ajax.getHeaderField("ErrorCode"));
		assertEquals("未登录或登录已超时", URLDecoder.decode(ajax.getHeaderField("ErrorMsg"), "UTF-8"));
		assertEquals("{\"success\":false,\"errorStatus\":\"error\",\"errorCode\":\"10001\"}", read(ajax));

		HttpURLConnection page = open("/guarded/page.html");
		assertEquals(900, page.getResponseCode());
		// Without the AJAX header the same refusal becomes a page showing the code and the
		// message.
		assertEquals("denied 10001 未登录或登录已超时", read(page));
		// 忽略的url
		assertEquals(404, open("/guarded/open/none.html").getResponseCode());
	}

	@Test
	public void dateParameterIsConvertedWithItsTime() throws Exception {
		// %20 decodes to a space, and the echoed value shows the time of day survives conversion.
		assertEquals("2026-12-10 08:09:10", get("/webtest/date.action?day=2026-12-10%2008:09:10"));
	}
}
