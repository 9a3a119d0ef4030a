/*
 * Gives static shortcuts to the cache client from CacheConnectFactory. Each call obtains either
 * the default cache or the one for a deployId, builds the stored key from a KeyUtil prefix and the
 * caller's key, and forwards get, set, remove, clear or a list operation. The prefix may depend on
 * nothing, on the data type, on the deployment, or on both. getKey and clear use no prefix. The
 * cache is looked up again on every call, and CacheConnectException passes through to the caller.
 */
package com.gk.sws.cache.core.tools;

import com.gk.sws.cache.core.CacheConnectFactory;
import com.gk.sws.cache.core.common.CacheConstants;
import com.gk.sws.cache.core.exception.CacheConnectException;

public class CacheUtil {
	/**
	 * Reads prefix plus key from the default cache, e.g. key "user1" is stored as the default
	 * prefix followed by "user1".
	 */
	public static  Object get(String key) throws CacheConnectException {
		return CacheConnectFactory.getCache().get(KeyUtil.getKeyPre()+key);
	}
	/**
	 * The prefix depends on the data type, so the same key under two types names two separate
	 * entries.
	 */
	public static  Object get(String key,CacheConstants.DATA_TYPE tt) throws CacheConnectException {
		return CacheConnectFactory.getCache().get(KeyUtil.getKeyPre(tt)+key);
	}
	/**
	 * deployId selects both the cache instance and the prefix, so values stay separate per
	 * deployment.
	 */
	public static Object get(String deployId, String key) throws CacheConnectException {
		return CacheConnectFactory.getCache(deployId).get(KeyUtil.getKeyPre(deployId)+key);
	}
	public static Object get(String deployId, String key, CacheConstants.DATA_TYPE tt) throws CacheConnectException {
		return CacheConnectFactory.getCache(deployId).get(KeyUtil.getKeyPre(deployId,tt)+key);
	}
	
	/**
	 * Uses the key exactly as given; it reads a value written by set only if the caller includes
	 * the same prefix.
	 */
	public static  Object getKey(String key) throws CacheConnectException {
		return CacheConnectFactory.getCache().get(key);
	}
	public static Object getKey(String deployId, String key) throws CacheConnectException {
		return CacheConnectFactory.getCache(deployId).get(key);
	}
	
	
	/**
	 * Writes with the default prefix; get(key) reads it back only because both build the key the
	 * same way.
	 */
	public static void set(String key, Object value) throws CacheConnectException {
		CacheConnectFactory.getCache().set(KeyUtil.getKeyPre()+key, value);
	}
	public static void set(String deployId, String key, Object value) throws CacheConnectException {
		CacheConnectFactory.getCache(deployId).set(KeyUtil.getKeyPre(deployId)+key, value);
	}
	public static void set(String key, Object value,CacheConstants.DATA_TYPE tt) throws CacheConnectException {
		CacheConnectFactory.getCache().set(KeyUtil.getKeyPre(tt)+key, value);
	}
	
	public static void set(String deployId,String key, Object value,CacheConstants.DATA_TYPE tt) throws CacheConnectException {
		CacheConnectFactory.getCache(deployId).set(KeyUtil.getKeyPre(deployId,tt)+key, value);
	}
	/**
	 * The expiry is passed through unchanged; its unit is whatever the client's set expects.
	 */
	public static void set(String key, Object value, long expire, CacheConstants.DATA_TYPE tt) throws CacheConnectException {
		CacheConnectFactory.getCache().set(KeyUtil.getKeyPre(tt)+key, value, expire);
	}
	
	public static void set(String key, Object value, long expiry) throws CacheConnectException {
		CacheConnectFactory.getCache().set(KeyUtil.getKeyPre()+key, value, expiry);
	}
	public static void set(String deployId, String key, Object value, long expiry) throws CacheConnectException {
		CacheConnectFactory.getCache(deployId).set(KeyUtil.getKeyPre(deployId)+key, value, expiry);
	}
	
	/**
	 * Removes only the prefixed key, matching what set(key, value) wrote.
	 */
	public static void delete(String key) throws CacheConnectException {
		CacheConnectFactory.getCache().remove(KeyUtil.getKeyPre()+key);
	}
	public static void delete(String key,CacheConstants.DATA_TYPE tt) throws CacheConnectException {
		CacheConnectFactory.getCache().remove(KeyUtil.getKeyPre(tt)+key);
	}
	public static void delete(String deployId, String key) throws CacheConnectException {
		CacheConnectFactory.getCache(deployId).remove(KeyUtil.getKeyPre(deployId)+key);
	}
	

	/**
	 * Takes no key, so no prefix applies to the clear.
	 */
	public static void clear()  throws CacheConnectException {
		CacheConnectFactory.getCache().clear();
	}
	public static void clear(String deployId) throws CacheConnectException {
		CacheConnectFactory.getCache(deployId).clear();
	}
	
	
	/**
	 * Reads the list stored under prefix plus key; addToList and removeFromList must use the same
	 * prefix to touch the same list.
	 */
	public static String[] getList(String key) throws CacheConnectException {
		return CacheConnectFactory.getCache().getList(KeyUtil.getKeyPre()+key);
	}
	public static String[] getList(String deployId, String key) throws CacheConnectException {
		return CacheConnectFactory.getCache(deployId).getList(KeyUtil.getKeyPre(deployId)+key);
	}
	
	
	/**
	 * Appends one value to the list under prefix plus key in the default cache.
	 */
	public static void addToList(String key, String value) throws CacheConnectException {
		CacheConnectFactory.getCache().addToList(KeyUtil.getKeyPre()+key, value);
	}
	public static void addToList(String deployId,String key, String value) throws CacheConnectException {
		CacheConnectFactory.getCache(deployId).addToList(KeyUtil.getKeyPre(deployId)+key, value);
	}
	
	/**
	 * Removes a value from the list under prefix plus key in the default cache.
	 */
	public static void removeFromList(String key, String value) throws CacheConnectException {
		CacheConnectFactory.getCache().removeFromList(KeyUtil.getKeyPre()+key, value);
	}
	public static void removeFromList(String deployId,String key, String value) throws CacheConnectException {
		CacheConnectFactory.getCache(deployId).removeFromList(KeyUtil.getKeyPre(deployId)+key, value);
	}
}
