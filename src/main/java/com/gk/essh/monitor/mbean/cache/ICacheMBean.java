/*
 * Management interface of the cache bean. It reads by key with an optional session/temp type
 * string and single flag, writes to the session or temp store, and injects the DataManager that
 * backs these calls.
 */
package com.gk.essh.monitor.mbean.cache;

import com.gk.sws.cache.manager.DataLoadException;
import com.gk.sws.cache.manager.DataManager;

public abstract interface ICacheMBean
{
	public abstract String getCacheType();

	public abstract String getTempCacheValue(String key)
			throws DataLoadException;

	public abstract String getSessionCacheValue(String key)
			throws DataLoadException;

	public abstract String getCacheValue(String key, String type)
			throws DataLoadException;

	public abstract String getCacheValue(String key, boolean single)
			throws DataLoadException;

	public abstract String getCacheValue(String key,
			String type, boolean single)
			throws DataLoadException;

	public abstract void setSessionValue(String key, String value)
			throws DataLoadException;

	public abstract void setTempValue(String key, String value)
			throws DataLoadException;

	public abstract void setDataManager(DataManager dataManager);
}
