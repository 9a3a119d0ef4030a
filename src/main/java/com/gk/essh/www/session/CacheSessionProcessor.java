/*
 * Keeps sessions in a cache through DataManager under the SESSION data type, keyed by the session
 * id held in the context-path cookie. setSession stores the session text with an expiry and then
 * writes the cookie. getSession and isSessionExist read the cookie and then the cache.
 * removeSession clears both. setDataManager must be called before any other method. Cache errors
 * are logged at info level and treated as a missing session or a failure.
 */
package com.gk.essh.www.session;

import com.gk.essh.util.CookieUtil;
import com.gk.sws.cache.core.common.CacheConstants;
import com.gk.sws.cache.manager.DataLoadException;
import com.gk.sws.cache.manager.DataManager;
import com.sys.core.util.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache 形式session功能
 */
public class CacheSessionProcessor extends AbstractSessionProcessor {
	private Logger log = LoggerFactory.getLogger(CacheSessionProcessor.class);
	private DataManager dataManager;

	/**
	 * 获取当前session信息
	 */
	@Override
	public GkSession getSession(HttpServletRequest httpRequest) {
		// Returns null with no cookie, on a cache error, or when the stored text is empty, since
		// parseFrom returns null for empty input.
		String sessionId = this.getCookie(httpRequest);
		if(StringUtils.isEmpty(sessionId))
			return null;
		GkWebSession gkSession  = null;
		try {
			String session = dataManager.get(sessionId, CacheConstants.DATA_TYPE.SESSION);
			gkSession = parseFrom(session);
		} catch (DataLoadException e) {
			log.info("connect to cache error.",e);
		}
		return gkSession;
	}

	@Override
	public boolean isSessionExist(HttpServletRequest httpRequest) {
		// 获取session id
		String sessionId = getCookie(httpRequest);
		if (StringUtils.isEmpty(sessionId))
			return false;

		try {
			String session = dataManager.get(sessionId, CacheConstants.DATA_TYPE.SESSION);
			if (StringUtils.isEmpty(session))
				return false;
			return true;
		} catch (DataLoadException e) {
			log.info("connect to cache error.", e);
			return false;
		}
	}
	
	@Override
	public boolean removeSession(HttpServletResponse response,HttpServletRequest httpRequest) {
		String sessionId = getCookie(httpRequest);
		if(StringUtils.isEmpty(sessionId))
			return false;
		try {
			// A cache failure is only logged; the cookie is still deleted and true returned, so
			// false means only that no cookie was present.
			dataManager.remove(sessionId, CacheConstants.DATA_TYPE.SESSION);
		} catch (DataLoadException e) {
			log.info("connect to cache error.",e);
		}
		CookieUtil.deleteCookie(response, StringUtils.remove(getContentPath(httpRequest), '/')+"-"+GK_COOKIE_LOGIN, getContentPath(httpRequest), null);
		return true;
	}

	/**
	 * 设置session信息
	 */
	@Override
	public boolean setSession(HttpServletRequest request,HttpServletResponse response, GkSession session, int expire) {
		// toString must produce the "key:value,key:value" text that parseFrom reads, or getSession
		// cannot rebuild the attributes.
		String sessionId = session.getSessionId();
		if(StringUtils.isEmpty(sessionId))
			return false;
		String sessionStr = session.toString();
		try {
			dataManager.set(sessionId, sessionStr, expire, CacheConstants.DATA_TYPE.SESSION);
		} catch (DataLoadException e) {
			log.info("connect to cache error.",e);
			return false;
		}
		// The cookie is written only after the cache write succeeds, so a failed store leaves no
		// cookie pointing at absent data.
		setCookie(response,sessionId,getContentPath(request));
		return true;
	}
	
	public  void setDataManager(DataManager dataManager) {
		this.dataManager = dataManager;
	}

}
