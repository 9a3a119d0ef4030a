/*
 * Decides URL access from two lists of Ant-style patterns. A request path that matches any ignore
 * pattern skips filtering, and one that matches any auth pattern is open to every logged-in user.
 * Both checks run through validateUrl, which tests the patterns in list order with Spring's
 * AntPathMatcher and stops at the first hit. The lists and the redirect page are filled by
 * setters, and the same redirect page is returned for every URI.
 */
package com.gk.essh.www.filter.url;

import com.gk.essh.util.match.PatternMatcher;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.AntPathMatcher;

/**
 * 基本的url过滤: 忽略的url、所有登录用户都可访问的url按 ant 风格的路径模式配置(如 /baseui/**, /login.action),
 * 其它url的权限由子类判断(如 SwsURLFilter)
 */
public class BasicURLFilter implements IURLFilter {

	private static final Logger log = LoggerFactory.getLogger(BasicURLFilter.class);

	/**
	 * 不需要过滤的url
	 */
	protected List<String> IGNORE_URL = new ArrayList<String>();

	/**
	 * 所有登录用户都可访问的url
	 */
	protected List<String> AUTH_URL = new ArrayList<String>();

	/**
	 * 未登录或无权时转向的页面
	 */
	protected String resultURL;

	private final PatternMatcher pathMatcher = new AntPatternMatcher();

	/**
	 * 判断url是否符合其中一个模式
	 * 
	 * @param url 请求的url(不含上下文路径)
	 * @param patterns 路径模式
	 * @return true:符合
	 */
	protected boolean validateUrl(String url, List<String> patterns) {
		if (url == null || patterns == null) {
			return false;
		}
		for (String pattern : patterns) {
			if (pathMatcher.matches(pattern, url)) {
				if (log.isDebugEnabled()) {
					log.debug("url:{} matches pattern:{}", url, pattern);
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isIgnoreURL(String uri) {
		return validateUrl(uri, IGNORE_URL);
	}

	@Override
	public boolean canAccess(String uri, String userId) {
		// userId is not consulted here, so access depends only on the path.
		return validateUrl(uri, AUTH_URL);
	}

	@Override
	public String getResultURL(String uri) {
		return resultURL;
	}

	public void setIgnoreUrls(List<String> ignoreUrls) {
		this.IGNORE_URL = ignoreUrls;
	}

	public void setAuthUrls(List<String> authUrls) {
		this.AUTH_URL = authUrls;
	}

	public void setResultURL(String resultURL) {
		this.resultURL = resultURL;
	}

	/**
	 * ant 风格的路径匹配(?、*、**)
	 */
	private static class AntPatternMatcher implements PatternMatcher {
		private final AntPathMatcher matcher = new AntPathMatcher();

		@Override
		public boolean matches(String pattern, String input) {
			return matcher.match(pattern, input);
		}
	}
}
