/*
 * Routes each string or object read, write and removal to one of three injected IDataStore
 * instances. getStore picks the third-party store whenever the "cache.thirdpart" setting in
 * "cache-store" reads exactly "true". Otherwise the single flag picks the memory store when true
 * and the database store when false. Overloads without a single flag pass true, so they use the
 * memory store unless the third-party store is on. Stores come only from the setters, so each one
 * getStore may pick has to be set before data calls.
 */
package com.gk.sws.cache.manager;

import com.gk.sws.cache.core.common.CacheConstants;
import com.sys.core.util.cm.ConfigManager;

/**
 * 临时数据的管理类， 根据配置项"cache.thirdpart"来确定是否使用第三方系统存储临时数据
 * 
 */
public class DataManager {

	// 内存存储
	private IDataStore memoryStore;
	// 数据库存储
	private IDataStore dbStore;
	// 第三方存储
	private IDataStore thirdPartyStore;

	/**
	 * Caches the setting after the first non-null read. While the lookup returns null, each
	 * isThirdStore call queries ConfigManager again, and a value once read is not refreshed.
	 */
	private String config = null;

	public boolean isThirdStore() {

		if (config == null) {

			config = ConfigManager.getConfiguration("cache-store",
					"cache.thirdpart");
		}

		// The comparison is exact and case-sensitive: "TRUE", " true" or a missing setting all
		// fall back to the memory or database store.
		if ("true".equals(config)) {
			return true;
		}

		return false;
	}

	/**
	 * 获取当前设定的存储器。
	 * 
	 * @param single
	 *            为true时使用内存存储器，否则使用数据库存储器
	 * @return 存储器对象
	 */
	private IDataStore getStore(boolean single) {
		// The third-party check runs first, so when it is on, the single argument has no effect
		// and the memory and database stores are not chosen.
		if (isThirdStore()) {
			return thirdPartyStore;
		}
		if (single) {
			return memoryStore;
		} else {
			return dbStore;
		}
	}

	/**
	 * Overloads from here to getObject(key, type) pass true to getStore, so they target the memory
	 * store unless the third-party store is active; the store's DataLoadException passes straight
	 * through.
	 */
	public boolean set(String key, String value) throws DataLoadException {
		return this.getStore(true).set(key, value);
	}

	public boolean set(String key, String value, CacheConstants.DATA_TYPE type)
			throws DataLoadException {
		return this.getStore(true).set(key, value, type);
	}

	public boolean set(String key, String value, long exp)
			throws DataLoadException {
		return this.getStore(true).set(key, value, exp);
	}

	public boolean set(String key, String value, long exp, CacheConstants.DATA_TYPE type)
			throws DataLoadException {
		return this.getStore(true).set(key, value, exp, type);
	}

	public String get(String key) throws DataLoadException {
		return this.getStore(true).get(key);
	}

	public String get(String key, CacheConstants.DATA_TYPE type) throws DataLoadException {
		return this.getStore(true).get(key, type);
	}

	public boolean remove(String key) throws DataLoadException {
		return this.getStore(true).remove(key);
	}

	public boolean remove(String key, CacheConstants.DATA_TYPE type) throws DataLoadException {
		return this.getStore(true).remove(key, type);
	}

	public boolean setObject(String key, Object value)
			throws DataLoadException {
		return this.getStore(true).setObject(key, value);
	}

	public boolean setObject(String key, Object value, long exp)
			throws DataLoadException {
		return this.getStore(true).setObject(key, value, exp);
	}

	public boolean setObject(String key, Object value, CacheConstants.DATA_TYPE type)
			throws DataLoadException {
		return this.getStore(true).setObject(key, value, type);
	}

	public boolean setObject(String key, Object value, long exp, CacheConstants.DATA_TYPE type)
			throws DataLoadException {
		return this.getStore(true).setObject(key, value, exp, type);
	}

	public Object getObject(String key) throws DataLoadException {
		return this.getStore(true).getObject(key);
	}

	public Object getObject(String key, CacheConstants.DATA_TYPE type)
			throws DataLoadException {
		return this.getStore(true).getObject(key, type);
	}

	/**
	 * Overloads taking single let the caller choose the memory store with true or the database
	 * store with false, and the third-party setting overrides both.
	 */
	public boolean set(String key, String value, boolean single)
			throws DataLoadException {
		return this.getStore(single).set(key, value);
	}

	public boolean set(String key, String value, CacheConstants.DATA_TYPE type,
			boolean single) throws DataLoadException {
		return this.getStore(single).set(key, value, type);
	}

	public boolean set(String key, String value, long exp, boolean single)
			throws DataLoadException {
		return this.getStore(single).set(key, value, exp);
	}

	public boolean set(String key, String value, long exp, CacheConstants.DATA_TYPE type,
			boolean single) throws DataLoadException {
		return this.getStore(single).set(key, value, exp, type);
	}

	public String get(String key, boolean single) throws DataLoadException {
		return this.getStore(single).get(key);
	}

	public String get(String key, CacheConstants.DATA_TYPE type, boolean single)
			throws DataLoadException {
		return this.getStore(single).get(key, type);
	}

	public boolean remove(String key, boolean single) throws DataLoadException {
		return this.getStore(single).remove(key);
	}

	public boolean remove(String key, CacheConstants.DATA_TYPE type, boolean single)
			throws DataLoadException {
		return this.getStore(single).remove(key, type);
	}

	public boolean setObject(String key, Object value, boolean single)
			throws DataLoadException {
		return this.getStore(single).setObject(key, value);
	}

	public boolean setObject(String key, Object value, long exp, boolean single)
			throws DataLoadException {
		return this.getStore(single).setObject(key, value, exp);
	}

	public boolean setObject(String key, Object value, CacheConstants.DATA_TYPE type,
			boolean single) throws DataLoadException {
		return this.getStore(single).setObject(key, value, type);
	}

	public boolean setObject(String key, Object value, long exp, CacheConstants.DATA_TYPE type,
			boolean single) throws DataLoadException {
		return this.getStore(single).setObject(key, value, exp, type);
	}

	public Object getObject(String key, boolean single)
			throws DataLoadException {
		return this.getStore(single).getObject(key);
	}

	public Object getObject(String key, CacheConstants.DATA_TYPE type, boolean single)
			throws DataLoadException {
		return this.getStore(single).getObject(key, type);
	}

	/**
	 * getStore reads these fields on every call, so replacing a store through a setter affects the
	 * next routed call.
	 */
	public IDataStore getMemoryStore() {
		return memoryStore;
	}

	public void setMemoryStore(IDataStore memoryStore) {
		this.memoryStore = memoryStore;
	}

	public IDataStore getDbStore() {
		return dbStore;
	}

	public void setDbStore(IDataStore dbStore) {
		this.dbStore = dbStore;
	}

	public IDataStore getThirdPartyStore() {
		return thirdPartyStore;
	}

	public void setThirdPartyStore(IDataStore thirdPartyStore) {
		this.thirdPartyStore = thirdPartyStore;
	}

}
