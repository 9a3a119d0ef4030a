/*
 * Management bean that reads and writes entries of an injected DataManager cache, choosing between
 * the session and temp data types by argument. setDataManager must be called before use. While the
 * manager is null, every getter returns a marker string (an empty string for the cache type), but
 * both setters dereference it directly.
 */
package com.gk.essh.monitor.mbean.cache;

import com.gk.sws.cache.core.common.CacheConstants;
import com.gk.sws.cache.manager.DataLoadException;
import com.gk.sws.cache.manager.DataManager;

public class CacheMBean implements ICacheMBean {
	private DataManager dataManager;

	public String getCacheType() {
		if (this.dataManager == null)
			return "";
		// A true isThirdStore reports "thirdpart"; otherwise the bean reports "memory".
		return this.dataManager.isThirdStore() ? "thirdpart" : "memory";
	}

	public String getTempCacheValue(String key) throws DataLoadException {
		if (this.dataManager == null)
			return "datamanager is null";
		return this.dataManager.get(key);
	}

	public String getSessionCacheValue(String key) throws DataLoadException {
		if (this.dataManager == null)
			return "datamanager is null";
		return this.dataManager.get(key, CacheConstants.DATA_TYPE.SESSION);
	}

	public String getCacheValue(String key, String type)
			throws DataLoadException {
		if (this.dataManager == null)
			return "datamanager is null";
		// Only the exact string "session" selects the session type. Any other value, including
		// "SESSION", falls to TEMP, and a null type throws NullPointerException.
		return this.dataManager.get(key, type.equals("session")?CacheConstants.DATA_TYPE.SESSION
				: CacheConstants.DATA_TYPE.TEMP);
	}

	public String getCacheValue(String key, boolean single)
			throws DataLoadException {
		if (this.dataManager == null)
			return "datamanager is null";
		return this.dataManager.get(key, single);
	}

	public String getCacheValue(String key, String type, boolean single)
			throws DataLoadException {
		if (this.dataManager == null)
			return "datamanager is null";
		return this.dataManager
				.get(key, type.equals("session")?CacheConstants.DATA_TYPE.SESSION
						: CacheConstants.DATA_TYPE.TEMP, single);
	}

	public void setSessionValue(String key, String value)
			throws DataLoadException {
		this.dataManager.set(key, value, CacheConstants.DATA_TYPE.SESSION);
	}

	public void setTempValue(String key, String value) throws DataLoadException {
		this.dataManager.set(key, value);
	}

	public void setDataManager(DataManager dataManager) {
		this.dataManager = dataManager;
	}
}
