/*
 * Base data-access class that stores, reads and removes DTOs of one entity type in the cache.
 * Construction finds the entity class from the subclass's generic superclass and builds a
 * CacheBaseInfo with the data type, the key-handling flag and the deploy id. Every operation then
 * picks a template by the type of cluster registered for the deploy id and hands it that
 * CacheBaseInfo. Bulk methods loop over the single-item ones.
 */
package com.gk.sws.cache.core.impl;

import com.gk.sws.cache.core.CacheCluster;
import com.gk.sws.cache.core.CacheConnectFactory;
import com.gk.sws.cache.core.ICacheBase;
import com.gk.sws.cache.core.coherence.CoherenceCluster;
import com.gk.sws.cache.core.common.CacheConstants;
import com.gk.sws.cache.core.dto.CacheBaseDto;
import com.gk.sws.cache.core.exception.CacheConnectException;
import com.gk.sws.cache.core.exception.CacheUnSupportException;
import com.gk.sws.cache.core.memcached.cluster.MemcachedCluster;
import com.gk.sws.cache.core.tools.GenericsUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CacheBaseImpl<T extends CacheBaseDto, PK extends Serializable>
		implements ICacheBase<T, PK> {

	public static final Logger log = LoggerFactory.getLogger(CacheBaseImpl.class);
	// CacheBaseInfo
	private CacheBaseInfo<T> cacheBaseInfo;
	// 是否做keys处理
	private boolean isHandleKeys;

	public abstract CacheConstants.DATA_TYPE getDataType();

	
	
	/**
	 * init runs here, so the subclass's getDataType and getDeployId are called before the
	 * subclass's own fields are set, and they must not depend on those fields. isHandleKeys stays
	 * false.
	 */
	public CacheBaseImpl() {
		super();
		// 初始化 参数
		init();
	}

	protected CacheBaseInfo<T> getCacheBaseInfo() {
		return cacheBaseInfo;
	}

	protected CacheBaseInfo<T> getCopyCacheBaseInfo() {
		return this.cacheBaseInfo.clone();
	}

	private void init() {
		Class<T> entityClass = GenericsUtils.getSuperClassGenricType(getClass());
		this.cacheBaseInfo = new CacheBaseInfo<T>(entityClass, getDataType(),
				getIsHandleKeys(),getDeployId());

	}
	
	public String getKeyPre() {
		return this.getCacheBaseTemplate().getKeyPre(this.cacheBaseInfo);
	}

	/**
	 * @param isHandleKeys
	 *            默认只能在数据初始化的时候改变
	 */
	public CacheBaseImpl(boolean isHandleKeys) {
		// The flag is set before init so that CacheBaseInfo captures it; it cannot change once
		// init has copied it.
		super();
		this.isHandleKeys = isHandleKeys;
		init();
	}

	/**
	 * 缓存应用标识,对应于CacheCluster定义时的value标识 所有子类需要会盖不同的应用标识 ，参考 CacheConnectFactory
	 */
	public String getDeployId() {
		return CacheConnectFactory.getDefaultDeployId();
	}

	/**
	 * Shared by all instances; one of these is returned on every call below.
	 */
	private static final CacheBaseTemplate memcachedCacheBaseTemplate = new MemcachedCacheBaseTemplate();
	
	private static final CacheBaseTemplate coherenceCacheBaseTemplate = new  CoherenceCacheBaseTemplate();
	
	protected CacheBaseTemplate getCacheBaseTemplate() {
		CacheCluster cluster = CacheConnectFactory.getCacheCluster(getDeployId());
		// Memcached clusters get the template that also keeps a key index. Any other cluster type,
		// or none, yields null, so the delegating calls below would throw NullPointerException.
		if( cluster instanceof  MemcachedCluster)
			return memcachedCacheBaseTemplate;
		else if( cluster instanceof  CoherenceCluster)
			return coherenceCacheBaseTemplate;
		else
			return null;
	}
	
	public boolean getIsHandleKeys() {
		return isHandleKeys;
	}

	public T get(PK key) throws CacheConnectException {
		return this.getCacheBaseTemplate().get(key,this.cacheBaseInfo);
	}

	public boolean remove(PK key) throws CacheConnectException {
		return this.getCacheBaseTemplate().remove(key,this.cacheBaseInfo);
	}

	/**
	 * Removes keys one at a time. An exception stops the loop, and the keys after it stay in the
	 * cache.
	 */
	public void removeAll(List<PK> keys) throws CacheConnectException {
		if (keys != null)
			for (PK id : keys)
				remove(id);
	}

	public void removeAllDto(List<T> dtos) throws CacheConnectException {

		if (dtos != null && dtos.size() > 0) {

			for (CacheBaseDto cacheBaseDto : dtos) {
				// getKey is cast to PK without a check.
				remove((PK) cacheBaseDto.getKey());

			}

		}

	}

	public boolean save(T dto) throws CacheConnectException {
		// An expiry of 0 is passed when none is given.
		return this.getCacheBaseTemplate().save(dto,0L,this.cacheBaseInfo);
	}
	

	public boolean save(T dto,long expiry) throws CacheConnectException {
		return this.getCacheBaseTemplate().save(dto,expiry,this.cacheBaseInfo);
	}

	public void saveAll(List<T> list) throws CacheConnectException {
		if (list != null)
			for (T dto : list)
				save(dto);
	}

	public Map<PK, T> get(List<PK> keyList) throws CacheConnectException {
		return this.getCacheBaseTemplate().get(keyList,this.cacheBaseInfo);
	}

	public List<String> getAllKey() throws CacheUnSupportException,
			CacheConnectException {
		  String[] keyList= this.getCacheBaseTemplate().getKeyList(this.cacheBaseInfo);
		  // A null array from the template stays null; otherwise the result is a fixed-size list
		  // view of the array.
		  return keyList ==null ? null : Arrays.asList(keyList);
	}

}
