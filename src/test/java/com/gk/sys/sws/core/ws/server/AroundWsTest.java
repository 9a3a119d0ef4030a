/*
 * Runs inside the Spring application context and checks the AroundWs interceptor from two sides.
 * Calls through an advised bean are counted in the static methodMap, which AroundWSPerformanceTask
 * writes out as a dated CSV. Exceptions thrown behind a proxy advised by the same interceptor come
 * back as result-code XML.
 */
package com.gk.sys.sws.core.ws.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gk.essh.ws.ISysConfigService;
import com.gk.sys.sws.core.db.GkProxoolDataSource;
import com.gk.sys.sws.core.db.dao.impl.GenericJdbcDaoImpl;
import com.gk.sys.sws.core.exception.ResultCodeBuilder;
import com.gk.sys.sws.core.service.IGenericService;
import com.gk.sys.sws.core.service.impl.GenericServiceImpl;
import com.gk.sys.sws.core.test.SpringContextTestCase;
import com.gk.sys.sws.core.utils.convertor.XmlTableUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.test.context.ContextConfiguration;

/**
 * Web 服务拦截: 调用计数并由定时任务写成 CSV, 异常转为结果码报文
 */
@ContextConfiguration(locations = "classpath:applicationContext.xml")
public class AroundWsTest extends SpringContextTestCase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void advisedServiceCallIsCountedAndWrittenToCsvByTask() throws Exception {
		ISysConfigService service = applicationContext.getBean("sysConfigService", ISysConfigService.class);
		// methodMap is static and outlives each test, so the entry is dropped first and the count
		// starts from zero; keys are the interface's simple name, a dot, then the method name.
		AroundWs.methodMap.remove("ISysConfigService.serviceHb");
		assertEquals("false", service.serviceHb("node-1"));
		assertEquals("false", service.serviceHb("node-1"));
		assertEquals(2, AroundWs.methodMap.get("ISysConfigService.serviceHb").getCount());

		String userDir = System.getProperty("user.dir");
		// The task writes relative to user.dir, so user.dir is pointed at the temporary folder and
		// restored in finally, even if run throws.
		System.setProperty("user.dir", tmp.getRoot().getPath());
		try {
			applicationContext.getBean("aroundWSPerformanceTask", AroundWSPerformanceTask.class).run();
		} finally {
			System.setProperty("user.dir", userDir);
		}
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String csv = FileUtils.readFileToString(new File(tmp.getRoot(), "performance/" + date + "/" + date + ".csv"), "GBK");
		assertTrue(csv.startsWith("method, args, avg_time, max_time, frequency\n"));
		// A row holds the method, each argument followed by a semicolon, the average and maximum
		// time, and the call count; (?s) lets .* cross line breaks.
		assertTrue(csv, csv.matches("(?s).*\nISysConfigService\\.serviceHb,node-1;,\\d+,\\d+,2\n.*"));
	}

	@Test
	public void failingCallsTurnIntoTheirResultCode() {
		AroundWs aroundWs = applicationContext.getBean("aroundWs", AroundWs.class);
		// 连不上数据库: GkProxoolDataSource 抛出带结果码 101 的 SwsException
		GkProxoolDataSource down = new GkProxoolDataSource();
		down.setAlias("sws-around-ws-test");
		down.setDriver("org.postgresql.Driver");
		down.setDriverUrl("jdbc:postgresql://127.0.0.1:1/essh");
		down.setUser("essh");
		down.setPassword("essh");
		GenericJdbcDaoImpl dao = new GenericJdbcDaoImpl();
		dao.setDataSource(down);
		GenericServiceImpl target = new GenericServiceImpl();
		target.setGenericJdbcDao(dao);
		ProxyFactory factory = new ProxyFactory(target);
		factory.addAdvice(aroundWs);
		// The proxy sends the call through aroundWs, which returns the failure as XML; the String
		// cast depends on that.
		String xml = (String) ((IGenericService) factory.getProxy()).queryForObject("select 1");
		assertEquals(101, XmlTableUtil.getResultCode(xml).getCode());
		assertEquals(ResultCodeBuilder.getResultCode(101).getMessage(), XmlTableUtil.getResultCode(xml).getMessage());

		// 其它异常: 系统错误
		factory = new ProxyFactory(applicationContext.getBean("genericService"));
		factory.addAdvice(aroundWs);
		// This failure is a query on a table that does not exist, reported as code -1.
		xml = (String) ((IGenericService) factory.getProxy()).queryForObject("select * from sws_no_such_table");
		assertEquals(-1, XmlTableUtil.getResultCode(xml).getCode());
	}
}
