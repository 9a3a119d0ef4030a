/*
 * Declares the storage contract that DataManager routes to: string and object values under a key,
 * each with optional expiry and CacheConstants data type, plus removal. Every operation reports
 * failure by throwing DataLoadException.
 */
package com.gk.sws.cache.manager;

import com.gk.sws.cache.core.common.CacheConstants;

public interface IDataStore {

	/**
	 * MemcacheStore rejects an object whose serialized XML exceeds this many bytes when encoded as
	 * UTF-8.
	 */
	public static final int XML_MAX_LENGTH = 1000000;
	public static final int BLOCK_LENGTH = 1000;
	public static final String BIG_DATA_FLAG = "DATA_BLOCK_COUNT_";

	/**
	 * MemcacheStore and RedisStore return true after a write and throw on store errors.
	 * MemcacheStore.setObject also returns false when serialization yields an empty string.
	 */
	public boolean set(String key, String value) throws DataLoadException;

	public boolean set(String key, String value, CacheConstants.DATA_TYPE type)
			throws DataLoadException;

	public boolean set(String key, String value, long exp)
			throws DataLoadException;

	public boolean set(String key, String value, long exp, CacheConstants.DATA_TYPE type)
			throws DataLoadException;

	public String get(String key) throws DataLoadException;

	public String get(String key, CacheConstants.DATA_TYPE type) throws DataLoadException;

	public boolean remove(String key) throws DataLoadException;

	public boolean remove(String key, CacheConstants.DATA_TYPE type) throws DataLoadException;

	public boolean setObject(String key, Object value)
			throws DataLoadException;

	public boolean setObject(String key, Object value, long exp)
			throws DataLoadException;

	public boolean setObject(String key, Object value, CacheConstants.DATA_TYPE type)
			throws DataLoadException;

	public boolean setObject(String key, Object value, long exp,  CacheConstants.DATA_TYPE type)
			throws DataLoadException;

	public Object getObject(String key) throws DataLoadException;

	public Object getObject(String key, CacheConstants.DATA_TYPE type) throws DataLoadException;
}
