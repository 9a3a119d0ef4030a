/*
 * Implements IDataStore on top of CacheUtil, which it calls for every get, set and delete. Strings
 * go to CacheUtil unchanged. Objects are turned into XML by an XmlSerializer, checked against
 * XML_MAX_LENGTH, then stored as strings with the given expiry and type. Each
 * CacheConnectException and XStream error is logged through recordSystemLog and rethrown as
 * DataLoadException. Object overloads without a type default to DATA_TYPE.TEMP, and those without
 * an expiry pass 0.
 */
package com.gk.sws.cache.manager;

import com.gk.sws.cache.core.common.CacheConstants;
import com.gk.sws.cache.core.exception.CacheConnectException;
import com.gk.sws.cache.core.tools.CacheUtil;
import com.gk.sws.cache.manager.serialize.XmlSerializer;
import com.sys.core.util.StringUtils;
import com.thoughtworks.xstream.XStreamException;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于Memcache的临时存储器
 * 
 */
public class MemcacheStore implements IDataStore {

	/**
	 * 记录该类的日志信息。
	 */
	private Logger log = LoggerFactory.getLogger(MemcacheStore.class);
	
	/**
	 * Shared by setObject and getObject, so an object read back goes through the same XML mapping
	 * it was written with.
	 */
	private XmlSerializer serializer = new XmlSerializer();

	@Override
	public String get(String key) throws DataLoadException {
		try {
			// The cast expects a String at this key; a value of another type raises
			// ClassCastException, which these handlers do not catch.
			return (String) CacheUtil.get(key);
		} catch (CacheConnectException e) {
			recordSystemLog(key, "", e, "get");
			throw new DataLoadException(e);
		}
	}
	
	/**
	 * 记录系统日志。
	 * @param key 操作数据的key
	 * @param value 保存的值
	 * @param ce 需要记录的异常
	 * @param action 执行的操作
	 */
	private void recordSystemLog(String key, String value, Throwable ce, String action){
		// Writes key and value at info level; for setObject failures the value is the full
		// serialized XML, which in the size-limit case exceeds XML_MAX_LENGTH bytes.
		log.info("write system log for cache error.key:"+key+",value:"+value);
	}
	@Override
	public boolean set(String key, String value) throws DataLoadException {
		// An expiry of 0 is passed on, and no data type is given on this path.
		return set(key, value, 0);
	}

	@Override
	public boolean set(String key, String value, long exp)
			throws DataLoadException {
		try {
			CacheUtil.set(key, value, exp);
			return true;
		} catch (CacheConnectException e) {
			recordSystemLog(key, value, e, "set");
			throw new DataLoadException(e);
		}
	}

	@Override
	public boolean remove(String key) throws DataLoadException {
		try {
			CacheUtil.delete(key);
			return true;
		} catch (CacheConnectException e) {
			recordSystemLog(key, "", e, "remove");
			throw new DataLoadException(e);
		}
	}

	@Override
	public String get(String key, CacheConstants.DATA_TYPE type) throws DataLoadException {
		try {
			return (String) CacheUtil.get(key, type);
		} catch (CacheConnectException e) {
			recordSystemLog(key, "", e, "get");
			throw new DataLoadException(e);
		}
	}

	@Override
	public boolean remove(String key, CacheConstants.DATA_TYPE type) throws DataLoadException {
		try {
			CacheUtil.delete(key, type);
			return true;
		} catch (CacheConnectException e) {
			recordSystemLog(key, "", e, "remove");
			throw new DataLoadException(e);
		}
	}

	@Override
	public boolean set(String key, String value, CacheConstants.DATA_TYPE type)
			throws DataLoadException {
		try {
			// The cast to Object makes Java pick the CacheUtil.set overload that takes an Object
			// and a type.
			CacheUtil.set(key, (Object) value, type);
			return true;
		} catch (CacheConnectException e) {
			recordSystemLog(key, value, e, "set");
			throw new DataLoadException(e);
		}
	}

	@Override
	public boolean set(String key, String value, long exp, CacheConstants.DATA_TYPE type)
			throws DataLoadException {
		try {
			CacheUtil.set(key, value, exp, type);
			return true;
		} catch (CacheConnectException e) {
			recordSystemLog(key, value, e, "set");
			throw new DataLoadException(e);
		}
	}

	@Override
	public Object getObject(String key) throws DataLoadException {
		return getObject(key, CacheConstants.DATA_TYPE.TEMP);
	}

	@Override
	public boolean setObject(String key, Object value) throws DataLoadException {
		return setObject(key, value, 0, CacheConstants.DATA_TYPE.TEMP);
	}

	@Override
	public boolean setObject(String key, Object value, long exp)
			throws DataLoadException {
		return setObject(key, value, exp, CacheConstants.DATA_TYPE.TEMP);
	}

	@Override
	public boolean setObject(String key, Object value, long exp, CacheConstants.DATA_TYPE type)
			throws DataLoadException {
		String xml = "";
		try {
			xml = serializer.serialize(value);
			// An empty serialization returns false without writing, so the cache keeps whatever
			// was at the key.
			if (StringUtils.isEmpty(xml)) {
				return false;
			}

			try {
				// The limit counts UTF-8 bytes, not characters: 400,000 Chinese characters encode
				// to 1,200,000 bytes and are rejected, although the string length is under
				// 1,000,000.
				if (xml.getBytes("utf-8").length > XML_MAX_LENGTH) {
					DataLoadException e = new DataLoadException(
							"object is too big to save.");
					recordSystemLog(key, xml, e, "setObject");
					// The handlers below do not catch this DataLoadException, so it reaches the
					// caller and no write is performed.
					throw e;
				}
			} catch (UnsupportedEncodingException e) {
				recordSystemLog(key, xml, e, "setObject");
				throw new DataLoadException("object is illegal.", e);
			}
			CacheUtil.set(key, xml, exp, type);
		} catch (CacheConnectException e) {
			recordSystemLog(key, xml, e, "setObject");
			throw new DataLoadException(e);
		} catch (XStreamException e) {
			recordSystemLog(key, xml, e, "setObject");
			throw new DataLoadException("serialized value error.", e);
		}
		return true;
	}

	@Override
	public Object getObject(String key, CacheConstants.DATA_TYPE type)
			throws DataLoadException {
		try {
			String xml = (String) CacheUtil.get(key, type);
			Object value = serializer.unSerialize(xml);
			return value;
		} catch (CacheConnectException e) {
			recordSystemLog(key, "", e, "getObject");
			throw new DataLoadException(e);
		} catch (XStreamException e) {
			recordSystemLog(key, "", e, "setObject");
			throw new DataLoadException("deserialized value error.", e);
		}
	}

	@Override
	public boolean setObject(String key, Object value, CacheConstants.DATA_TYPE type)
			throws DataLoadException {
		
		return this.setObject(key, value, 0, type);
	}
}
