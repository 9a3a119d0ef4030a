/*
 * Shared helpers for session processors. A session id is kept in a cookie scoped to the request's
 * context path. The cookie is named after that path with its slashes removed, plus "-" plus
 * GK_COOKIE_LOGIN. Stored session text is parsed back into a GkWebSession.
 */
package com.gk.essh.www.session;

import com.gk.essh.util.CookieUtil;
import com.sys.core.util.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * session处理的公用类
 */
public abstract class AbstractSessionProcessor implements ISessionProcessor {
	protected String GK_COOKIE_LOGIN = "GK_COOKIE";
	protected String GK_SESSION_LOGIN = "GK_SESSION";
	/**
	 * 将sessionid 存放到cookie里
	 * @param response
	 * @param session
	 * @param path
	 */
	protected void setCookie(HttpServletResponse response, Object session,String path){
		// With path "/app/" the cookie name is "app-GK_COOKIE"; getCookie and deleting code must
		// build the same name and path to find it.
		CookieUtil.setTempCookie(response, StringUtils.remove(path, '/')+"-"+GK_COOKIE_LOGIN, session.toString(), path, null);
	}
	/**
	 * 当前request的上下文
	 * @param httpRequest
	 * @return
	 */
	protected String getContentPath(HttpServletRequest httpRequest){
		// A null request and a root context both give "/", so the cookie name then becomes
		// "-GK_COOKIE".
		if(httpRequest==null){
			return "/";
		}
		return httpRequest.getContextPath() + "/";
	}
	/**
	 * 获取cookie
	 * @param httpRequest
	 * @return
	 */
	protected String getCookie(HttpServletRequest httpRequest) {
		return CookieUtil.getCookieValue(httpRequest, StringUtils.remove(getContentPath(httpRequest), '/')+"-"+GK_COOKIE_LOGIN,getContentPath(httpRequest));
	}
	
	// 解析 "key:value,key:value" 格式的session字符串
	protected GkWebSession parseFrom(String session){
		if(StringUtils.isEmpty(session))
			return null;
		// A string of only commas splits to an empty array and yields null; pieces that do not
		// split on ':' into exactly two parts are skipped, so "user:42,org:a:b" keeps only user.
		String[] sessions = session.split(",");
		if(sessions.length>0){
			GkWebSession gkSession = new GkWebSession();
			for (String s : sessions) {
				String[] attr = s.split(":");
				if(attr.length==2)
					gkSession.setAttribute(attr[0], attr[1]);
			}
			return gkSession;
		}else{
			return null;
		}
	}
	
}
