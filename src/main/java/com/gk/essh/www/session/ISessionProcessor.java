/*
 * Contract for storing, reading, checking and removing a session tied to an HTTP request and
 * response; implementations choose where session data is kept.
 */
package com.gk.essh.www.session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * session存储操作
 */
public interface ISessionProcessor {
	/**
	 * 设置session
	 * @param request
	 * @param response
	 * @param expire 设置session的过期时间(http)
	 */
	public boolean setSession(HttpServletRequest request, HttpServletResponse response,GkSession session,int expire);
	public boolean removeSession(HttpServletResponse response,HttpServletRequest httpRequest);
	public GkSession getSession(HttpServletRequest httpRequest);
	public boolean isSessionExist(HttpServletRequest httpRequest);
	
}
