/*
 * Writes a small constant tree under a per-instance prefix into sys_constant and label
 * translations into sys_locale_text before each test, and deletes every row with that prefix
 * afterwards. The tests read labels and lists through viewHelper, then through
 * localetextConstantService, whose labels come from the locale table. They check that results stay
 * served after the rows are deleted, and that a label follows the locale of the web session found
 * through the current request.
 */
package com.gk.essh.extend.impl.view;

import static org.junit.Assert.assertEquals;

import com.gk.essh.extend.entity.Constant;
import com.gk.essh.extend.impl.view.service.IConstantService;
import com.gk.essh.www.action.IViewHelper;
import com.gk.essh.www.action.View;
import com.gk.essh.www.session.GkSession;
import com.gk.essh.www.session.GkWebSession;
import com.gk.essh.www.session.ISessionProcessor;
import com.gk.extend.hibernate.dao.IGeneralDao;
import com.gk.sys.sws.core.test.SpringContextTestCase;
import com.opensymphony.xwork2.ActionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.struts2.ServletActionContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;

/**
 * 常量: viewHelper 经 constantService (设置为 databaseConstantService) 取常量表 sys_constant 的标签与列表,
 * 国际化的 localetextConstantService 把标签换成 sys_locale_text 中默认语言的文本.
 * 常量经 dataManager (memcached) 缓存, 每次运行用新的 key 前缀.
 */
@ContextConfiguration(locations = "classpath:applicationContext.xml")
public class ViewHelperTest extends SpringContextTestCase {

	/**
	 * The prefix differs for every test instance, so cache entries left by earlier tests or runs
	 * never match these keys.
	 */
	private final String pre = "vt" + System.nanoTime();

	private IGeneralDao<?> generalDao;

	/**
	 * The key gets the prefix, and used is 1 or 0; .sex.3 with used 0 is left out of both list and
	 * listAll.
	 */
	private void constant(String key, String value, String label, int used) {
		generalDao.excuteInsert("insert into sys_constant (i_status, c_key, c_value, c_label, i_used) values (0, ?, ?, ?, ?)",
				new Object[] { pre + key, value, label, used });
	}

	@Before
	public void writeConstants() {
		generalDao = applicationContext.getBean("generalDao", IGeneralDao.class);
		// The tree is .sex with children .sex.1, .sex.2 and .sex.3, plus the grandchild .sex.1.a.
		constant(".sex", "sex", pre + ".label.sex", 1);
		constant(".sex.1", "1", "男", 1);
		constant(".sex.2", "2", pre + ".label.female", 1);
		constant(".sex.3", "3", "未知", 0);
		constant(".sex.1.a", "a", "成年男", 1);
		generalDao.excuteInsert("insert into sys_locale_text (i_status, c_code, c_language, c_value) values (0, ?, 'zh_CN', ?)",
				new Object[] { pre + ".label.female", "女" });
		generalDao.excuteInsert("insert into sys_locale_text (i_status, c_code, c_language, c_value) values (0, ?, 'zh_CN', ?)",
				new Object[] { pre + ".label.sex", "性别" });
	}

	@After
	public void deleteConstants() {
		// The LIKE pattern also removes the en_US row added by the last test.
		generalDao.excuteInsert("delete from sys_constant where c_key like ?", new Object[] { pre + "%" });
		generalDao.excuteInsert("delete from sys_locale_text where c_code like ?", new Object[] { pre + "%" });
	}

	private static List<String> values(List<?> list) throws Exception {
		List<String> result = new ArrayList<String>();
		for (Object o : list) {
			// A list may hold View or Constant objects, so each is read through its own type.
			result.add(o instanceof View ? ((View) o).getValue() : ((Constant) o).getValue());
		}
		return result;
	}

	@Test
	public void labelsAndListsThroughViewHelper() throws Exception {
		IViewHelper viewHelper = applicationContext.getBean("viewHelper", IViewHelper.class);
		// getView maps the value 1 to the child's label 男.
		assertEquals("男", viewHelper.getView(pre + ".sex", "1"));
		// 常量表的文本原样显示; 没有的值原样返回
		assertEquals(pre + ".label.female", viewHelper.getView(pre + ".sex", "2"));
		// Value 9 has no constant, so it comes back unchanged.
		assertEquals("9", viewHelper.getView(pre + ".sex", "9"));
		assertEquals(pre + ".label.sex", viewHelper.get(pre + ".sex").getLabel());
		// 直接下级中启用的; 全部下级
		assertEquals(Arrays.asList("1", "2"), values(viewHelper.list(pre + ".sex")));
		// listAll adds the grandchild a but still leaves out the unused 3.
		assertEquals(Arrays.asList("1", "2", "a"), values(viewHelper.listAll(pre + ".sex")));
		// 第二次取自缓存
		generalDao.excuteInsert("delete from sys_constant where c_key like ?", new Object[] { pre + "%" });
		assertEquals(Arrays.asList("1", "2"), values(viewHelper.list(pre + ".sex")));
		assertEquals(pre + ".label.sex", viewHelper.get(pre + ".sex").getLabel());
	}

	@Test
	public void localeLabelsThroughTheLocaleVariant() throws Exception {
		IConstantService service = applicationContext.getBean("localetextConstantService", IConstantService.class);
		// The label code is replaced by its zh_CN text.
		assertEquals("性别", service.get(pre + ".sex").getLabel());
		List<Constant> list = service.list(pre + ".sex");
		assertEquals(Arrays.asList("1", "2"), values(list));
		// 男 has no locale row, so the label stays as stored.
		assertEquals("男", list.get(0).getLabel());
		assertEquals("女", list.get(1).getLabel());
	}

	/** 缓存按语言区分, 译文不写回常量表: 默认语言取过后, session 语言为 en_US 的用户取到英文标签 */
	@Test
	public void cachedLabelFollowsTheSessionLocale() throws Exception {
		// This adds an English text for the same label code.
		generalDao.excuteInsert("insert into sys_locale_text (i_status, c_code, c_language, c_value) values (0, ?, 'en_US', ?)",
				new Object[] { pre + ".label.sex", "Sex" });
		IConstantService service = applicationContext.getBean("localetextConstantService", IConstantService.class);
		// The first call caches the zh_CN label.
		assertEquals("性别", service.get(pre + ".sex").getLabel());
		GkWebSession session = new GkWebSession();
		session.setAttribute(GkSession.KEY_SESSION_ID, pre);
		session.setAttribute("Locale-KEY", "en_US");
		MockHttpServletRequest request = new MockHttpServletRequest();
		MockHttpServletResponse response = new MockHttpServletResponse();
		// setSession stores the session and puts a cookie on the response, and copying that cookie
		// onto the request lets the service find the session.
		applicationContext.getBean("sessionProcessor", ISessionProcessor.class).setSession(request, response, session, 60000);
		request.setCookies(response.getCookies());
		try {
			// ServletActionContext keeps the request in the current ActionContext, so a fresh one
			// is set here and cleared in finally so later tests do not inherit it.
			ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
			ServletActionContext.setRequest(request);
			assertEquals("Sex", service.get(pre + ".sex").getLabel());
		} finally {
			ActionContext.setContext(null);
		}
	}
}
