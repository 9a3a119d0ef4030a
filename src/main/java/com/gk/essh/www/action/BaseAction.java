/*
 * Base for Struts2 actions bound to an entity type T: it holds per-request paging, sorting, id,
 * entity, list and tree state that request parameters fill through setters and views read through
 * getters. The entity class is resolved once from the subclass's generic superclass and is used to
 * create a blank entity on first read. Session helpers all go through the injected
 * sessionProcessor. getLocale picks the language from the isLocale parameter or the session's
 * "Locale-KEY" attribute and writes it back to both the session and the ActionContext. i18n and
 * the overridden getText translate keys, with a custom message for file-too-large errors.
 */
package com.gk.essh.www.action;

import com.gk.essh.core.localejs.ILocaleTextService;
import com.gk.essh.util.GlobalMessageUtil;
import com.gk.essh.util.tree.TreeNode;
import com.gk.essh.www.session.GkSession;
import com.gk.essh.www.session.ISessionProcessor;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;
import com.sys.core.util.DateFormatUtils;
import com.sys.core.util.GenericsUtil;
import com.sys.core.util.StringUtils;
import com.sys.core.util.bean.Page;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for system actions
 * @param <T> 实体类，用于指明对应的实体对象
 */
public abstract class BaseAction<T> extends ActionSupport implements ServletResponseAware, ServletRequestAware {

	private static final long serialVersionUID = -7635993742925960321L;

	/**
	 * Value carried through set_history/get_history; no logic in this class reads it.
	 */
	private String _history;

	/**
	 * Injected; it must be set before getUserName, getSession, getCurrentSession or getLocale run,
	 * since each calls it directly.
	 */
	public ISessionProcessor sessionProcessor;
	private static final Logger log = LoggerFactory.getLogger(BaseAction.class);

	/**
	 * Result names: LIST is returned by list() and PAGE by page(); no method here returns TREE.
	 */
	public static final String TREE = "tree";

	public static final String LIST = "list";

	public static final String PAGE = "page";
	
	public static final int DEFAULT_LIMIT = 20;
	
	/**
	 * Built by setSort and stays null until setSort is called.
	 */
	protected IOrder sort;

	/**
	 * Format is "column:direction". setSort falls back to it when the request value is blank, so a
	 * subclass or setDefaultSortStr can change the default ordering.
	 */
	protected String defaultSortStr = "createTime:desc";

	protected String msg;
	
	/**
	 * Static, so one lazily filled cache is shared by every action instance; see I18nHashMap for
	 * how misses are resolved.
	 */
	protected static I18nHashMap i18nMap = new I18nHashMap();
	public I18nHashMap getI18nMap() {
		return i18nMap;
	}
	protected static ConstantHashMap constantMap = new ConstantHashMap();
	protected Long id;
	protected T entity;
	protected TreeNode treeNode;

	protected Page page;

	protected List<?> list;

	public ConstantHashMap getConstantMap() {
		return constantMap;
	}


	public String formateDate(Date date) {
		return DateFormatUtils.format(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * A blank value falls back to defaultSortStr; if that is blank too, sort keeps its previous
	 * value. Example: with no request value, "createTime:desc" yields a BasicOrder named
	 * createTime in descending order.
	 */
	public void setSort(String value) {
		if (StringUtils.isBlank(value)) {
			value = defaultSortStr;
		}
		if (StringUtils.isBlank(value))
			return;
		sort = new BasicOrder(value);
	}

	public IOrder getSort() {
		return sort;
	}

	public void setDefaultSortStr(String defaultSortStr) {
		this.defaultSortStr = defaultSortStr;
	}

	public String index() {
		return "index";
	}

	/**
	 * One-based; setStart clamps anything below 1 to 1.
	 */
	protected int start = 1;

	protected int limit = DEFAULT_LIMIT;

	protected IViewHelper viewHelper;

	protected IMenuHelper menuHelper;

	protected boolean success = Boolean.TRUE;

	protected boolean ret = Boolean.TRUE;// For ajax return result

	/**
	 * Cache for getEntityClass(); null until first resolved.
	 */
	protected Class<?> entityClass = null;



	public BaseAction() {
		super();
	}

	public void setEntity(T entity) {
		this.entity = entity;
	}

	/**
	 * When GenericsUtil reports a generic superclass for clazz, its type argument is returned.
	 * Otherwise the search repeats from the superclass, so a subclass of a concrete action still
	 * finds the entity type, and it ends with null once Object is reached.
	 */
	@SuppressWarnings("unchecked")
	protected Class<?> getEntityClass(Class<?> clazz) {
		if (GenericsUtil.isSuperClassHasGenricType(clazz)) {
			return GenericsUtil.getSuperClassGenricType(clazz);
		} else {
			Class<?> superClazz = clazz.getSuperclass();
			if (superClazz == BaseAction.class) {
				return GenericsUtil.getSuperClassGenricType(clazz);
			} else if (superClazz == Object.class) {
				return null;
			} else {
				return getEntityClass(superClazz);
			}
		}
	}

	/**
	 * Resolves once and caches the result in entityClass; for BaseAction itself nothing is
	 * resolved and null is returned.
	 */
	@SuppressWarnings("unchecked")
	public <X extends T> Class<X> getEntityClass() {
		if (entityClass == null) {
			Class<?> clazz = this.getClass();
			if (clazz != BaseAction.class) {
				entityClass = getEntityClass(clazz);
			}
		}
		return (Class<X>) entityClass;
	}

	/**
	 * Creates the entity lazily through the resolved class's no-argument constructor, so a caller
	 * reading entity properties gets a blank instance. If reflection fails, the error is logged
	 * and null is returned.
	 */
	public T getEntity() {
		if (entity == null) {
			try {
				entity = this.<T> getEntityClass().newInstance();
			} catch (InstantiationException e) {
				log.error("entity newInstance unsuccess:" + e.getMessage());
			} catch (IllegalAccessException e) {
				log.error("entity newInstance unsuccess:" + e.getMessage());
			}
		}
		return entity;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isRet() {
		return ret;
	}

	public void setRet(boolean ret) {
		this.ret = ret;
	}

	/**
	 * Returns an empty string rather than null when the request has no session.
	 */
	public String getUserName() {
		HttpServletRequest request = ServletActionContext.getRequest();
		com.gk.essh.www.session.GkSession webSession = sessionProcessor.getSession(request);
		if (webSession == null) {
			return "";
		}
		return webSession.getUserName();
	}

	public Page getPage() {
		if (page == null) {
			page = new Page();
		}
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	public String page() {
		return PAGE;
	}

	public String list() {
		return LIST;
	}

	/**
	 * Unlike getUserName, this may return null. It reads the request from ServletActionContext
	 * rather than from the injected field.
	 */
	public GkSession getSession() {
		HttpServletRequest request = ServletActionContext.getRequest();
		com.gk.essh.www.session.GkSession webSession = sessionProcessor.getSession(request);
		return webSession;
	}

	public TreeNode getTreeNode() {
		return treeNode;
	}

	public void setTreeNode(TreeNode treeNode) {
		this.treeNode = treeNode;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	private HttpServletResponse response;

	private HttpServletRequest request;

	@Override
	public void setServletResponse(HttpServletResponse response) {
		this.response = response;
	}

	@Override
	public void setServletRequest(HttpServletRequest request) {
		this.request = request;
	}

	public HttpServletResponse getResponse() {
		return this.response;
	}

	/**
	 * Falls back to ServletActionContext when Struts did not inject the request, and keeps that
	 * value for later calls.
	 */
	public HttpServletRequest getRequest() {
		if (request == null) {
			request = ServletActionContext.getRequest();
		}
		return this.request;
	}

	/**
	 * Strips the context path so the result is relative to the application. Example: URI
	 * "/app/user/list.action" with context "/app" gives "/user/list.action"; with the root context
	 * "" the URI comes back unchanged.
	 */
	protected String getRequestUrl() {
		String requesturl = getRequest().getRequestURI();
		String contentPath = getRequest().getContextPath();
		if (!contentPath.equals("/")) {
			requesturl = requesturl.replaceFirst(contentPath, "");
		}
		return requesturl;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		if (start < 1) {
			this.start = 1;
		} else {
			this.start = start;
		}
	}

	public int getLimit() {
		return limit;
	}

	/**
	 * No lower bound here, unlike setStart.
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}

	public IViewHelper getViewHelper() {
		return viewHelper;
	}

	public void setViewHelper(IViewHelper viewHelper) {
		this.viewHelper = viewHelper;
	}

	public List<?> getList() {
		return list;
	}

	public void setList(List<?> list) {
		this.list = list;
	}

	public GkSession getCurrentSession() {
		GkSession webSession = sessionProcessor.getSession(getRequest());
		return webSession;
	}

	public ISessionProcessor getSessionProcessor() {
		return sessionProcessor;
	}

	public void setSessionProcessor(ISessionProcessor sessionProcessor) {
		this.sessionProcessor = sessionProcessor;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Returns "" when no menu helper is injected. After a forward, the servlet container stores
	 * the original servlet path in the javax.servlet.forward.servlet_path attribute. The menu is
	 * therefore matched against the path the client asked for rather than the forward target.
	 */
	public String getMenuCode() {
		if (menuHelper == null) {
			return "";
		}
		String contextPath = getRequest().getContextPath();
		int serverPort = getRequest().getServerPort();
		String servletPath = null;
		Object servletPathObject = getRequest().getAttribute("javax.servlet.forward.servlet_path");
		if (servletPathObject != null && (servletPathObject instanceof String)) {
			servletPath = (String) servletPathObject;
		} else {
			servletPath = getRequest().getServletPath();
		}
		return menuHelper.getMenuCode(contextPath, servletPath, serverPort);
	}

	public void setMenuHelper(IMenuHelper menuHelper) {
		this.menuHelper = menuHelper;
	}

	/**
	 * @return the _history
	 */
	public String get_history() {
		return _history;
	}

	/**
	 * @param _history
	 *            the _history to set
	 */
	public void set_history(String _history) {
		this._history = _history;
	}

	/**
	 * 返回客户端IP，优先取x-forwarded-for请求头
	 * 
	 * @return
	 */
	public String getClientIp() {
		// The header value is returned exactly as sent, so it can hold several comma-separated
		// addresses.
		if (getRequest().getHeader("x-forwarded-for") == null) {
			return getRequest().getRemoteAddr();
		} else {
			return getRequest().getHeader("x-forwarded-for");
		}
	}

	/**
	 * The first key is the Struts message for an oversized upload; getText swaps it for the custom
	 * key and appends a readable size. sizeUnit runs from largest to smallest because index i
	 * divides by 1024 raised to (3 - i).
	 */
	private static String filterKey = "struts.messages.error.file.too.large";
	private static String customFilterKey = "struts.messages.error.file.too.large.custom";
	private static String[] sizeUnit = new String[]{"G","M","K","B"};
	
	/**
	 * For the file-too-large key, args[0] must be a byte count written as a decimal string.
	 * Example: "3145728" gives about 0.003 for G, then 3.0 for M, so "3.0M" is appended and the
	 * loop stops. A count of 0 or 1 never exceeds 1 in any unit, so nothing is appended. Every
	 * other key goes to ActionSupport.
	 */
	public String getText(String messageKey, String[] args) {
		if (filterKey.equals(messageKey)) {
			String text = GlobalMessageUtil.getMessage(customFilterKey);
			Long size = Long.parseLong(args[0]);

			for (int i=0;i<sizeUnit.length;i++) {
				double unitPercent = size.longValue() / (Math.pow(1024, sizeUnit.length-1-i));
				if (unitPercent > 1) {
					DecimalFormat fnum = new DecimalFormat("##0.0");
					text = text + fnum.format(unitPercent) + sizeUnit[i];
					break;
				}
			}
			return text;
		}
		return super.getText(messageKey, args);
	}

	/**
	 * Without a session it returns zh_CN and leaves both the session and the ActionContext
	 * untouched. A non-blank isLocale parameter wins and is stored in the session, and an
	 * unparsable one becomes zh_CN. Otherwise the session's stored value is used, and zh_CN is
	 * seeded there on first use. This method uses the request field directly, so it depends on
	 * setServletRequest or an earlier getRequest call.
	 */
	public Locale getLocale() {
		Locale locale = LocaleUtils.toLocale("zh_CN");
		ActionContext ctx = ActionContext.getContext();
		GkSession session = sessionProcessor.getSession(this.request);
		if (session == null) {
			return locale;
		}
		if(StringUtils.isNotBlank(isLocale)){		
			try {
				locale = LocaleUtils.toLocale(isLocale);
			} catch (Exception e) {
				locale = LocaleUtils.toLocale("zh_CN");
			}
			session.setAttribute("Locale-KEY", locale.toString() );
		}else {
			Object localekey = session.getAttribute("Locale-KEY");
			if (localekey == null ) {
				session.setAttribute("Locale-KEY", "zh_CN");
				locale = LocaleUtils.toLocale("zh_CN");
			}else{
				locale = LocaleUtils.toLocale(localekey.toString());
			}
		}
		ctx.setLocale(locale);
		
		return locale;
	}
	/**
	 * Non-blank codes go to the injected text service with the current locale string, which also
	 * runs getLocale's session and context updates. Blank codes fall through to ActionSupport's
	 * text lookup.
	 */
	public String i18n( String code){ 
	 
		if(StringUtils.isNotBlank(code)){
			String locale = getLocale().toString() ;
			String value = localeTextService.getLocalText(code, locale);
			return value;
		}else
			return super.getText(code);
	
	}
	/**
	 * Request parameter holding a locale string such as "en_US"; getLocale parses it and stores it
	 * in the session.
	 */
	public String isLocale;
	public String getIsLocale() {
		return isLocale;
	}
	public void setIsLocale(String isLocale) {
		this.isLocale = isLocale;
	}
	public ILocaleTextService localeTextService;
	public void setLocaleTextService(ILocaleTextService localeTextService) {
		this.localeTextService = localeTextService;
	}
	
}
