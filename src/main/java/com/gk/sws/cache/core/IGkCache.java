/*
 * Declares the cache operations that CacheConnect hands out per deployment: single and batch
 * reads, writes with or without a lifetime, removal, clearing, compare-and-set driven by an
 * ICASProcessor, and list operations on string members under a key. Every method declares
 * CacheConnectException, so callers handle connection failures through one exception type.
 */
package com.gk.sws.cache.core;

import com.gk.sws.cache.core.cacheclient.cas.process.ICASProcessor;
import com.gk.sws.cache.core.exception.CacheConnectException;

import java.util.List;
import java.util.Map;

public interface IGkCache {
	
	public Object get(String key) throws CacheConnectException;
	
	/**
	 * Batch form of get that takes several keys in one call and returns the results as a map.
	 */
	public Map<String, Object> get(List<String> keyList)  throws CacheConnectException;
	
	public boolean set(String key, Object value) throws CacheConnectException;
	
	public boolean set(String key, Object value, long max_alive_time) throws CacheConnectException;
	
	public boolean remove(String key) throws CacheConnectException;
	
	public void clear() throws CacheConnectException;
	
	/** cas方法	 */
	public Object cas(String key, ICASProcessor processor) throws CacheConnectException;
	
	/** cas方法	 * @param tryCount 循环 cas 操作的失败重试次数	 */
	public Object cas(String key, int tryCount, ICASProcessor processor) throws CacheConnectException;
	
	/**
	 * 获取指定key对应的列表
	 */
	public String[] getList(String redisKey) throws CacheConnectException;
	
	/**
	 * 向指定key对应的列表中添加成员
	 */
	public boolean addToList(String redisKey, String member) throws CacheConnectException;
	
	/**
	 * 从指定key对应的列表中移除成员
	 */
	public boolean removeFromList(String redisKey, String member) throws CacheConnectException;
	
}
