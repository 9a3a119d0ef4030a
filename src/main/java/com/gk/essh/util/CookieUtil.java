package com.gk.essh.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cookie 读写工具类
 */
public class CookieUtil {

	/**
	 * 写入cookie
	 * 
	 * @param response 响应
	 * @param name 名称
	 * @param value 值
	 * @param expiry 有效期(秒), 小于0时为会话cookie, 等于0时删除
	 * @param path 路径, 为空时不设置
	 * @param domain 域, 为空时不设置
	 */
	public static void setCookie(HttpServletResponse response, String name, String value, int expiry, String path,
			String domain) {
		Cookie cookie = new Cookie(name, value);
		cookie.setMaxAge(expiry);
		if (path != null && path.length() > 0) {
			cookie.setPath(path);
		}
		if (domain != null && domain.length() > 0) {
			cookie.setDomain(domain);
		}
		response.addCookie(cookie);
	}

	/**
	 * 写入会话cookie, 浏览器关闭后失效
	 */
	public static void setTempCookie(HttpServletResponse response, String name, String value, String path,
			String domain) {
		setCookie(response, name, value, -1, path, domain);
	}

	/**
	 * 删除cookie, 路径和域须与写入时相同
	 */
	public static void deleteCookie(HttpServletResponse response, String name, String path, String domain) {
		setCookie(response, name, "", 0, path, domain);
	}

	/**
	 * 按名称取cookie的值
	 * 
	 * @return 值, 没有时为null
	 */
	public static String getCookieValue(HttpServletRequest request, String name) {
		return getCookieValue(request, name, null);
	}

	/**
	 * 按名称和路径取cookie的值; 请求中的cookie带有路径时须与之相同
	 * 
	 * @return 值, 没有时为null
	 */
	public static String getCookieValue(HttpServletRequest request, String name, String path) {
		Cookie[] cookies = request.getCookies();
		if (cookies == null || name == null) {
			return null;
		}
		for (Cookie cookie : cookies) {
			if (!name.equals(cookie.getName())) {
				continue;
			}
			if (path == null || cookie.getPath() == null || path.equals(cookie.getPath())) {
				return cookie.getValue();
			}
		}
		return null;
	}
}
