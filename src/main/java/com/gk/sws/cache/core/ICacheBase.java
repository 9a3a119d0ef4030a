package com.gk.sws.cache.core;

import com.gk.sws.cache.core.exception.CacheConnectException;
import com.gk.sws.cache.core.exception.CacheUnSupportException;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 注意: PK的值不能为 null
 * 
 * @Description ICacheBase
 */
public interface ICacheBase<T,PK extends Serializable> {

	/**
	 * <p>
	 * 根据主键从缓存中获取
	 * </p>
	 * 
	 * @Description get
	 */
	T get(PK key) throws CacheConnectException;

	/**
	 * <p>
	 * 将对象按主键存入cache中
	 * 
	 * @Description save
	 */
	boolean save(T thisDTO) throws CacheConnectException;
	
	/**
	 * 
	 * <p>
	 * 将对象按主键存入cache中,并指定add_time
	 * 
	 * @Description save
	 */
	boolean save(T thisDTO, long add_time) throws CacheConnectException;


	/**
	 * 
	 * <p>
	 * 将对象列表按主键批量存入cache中,无返回值
	 * 
	 * @Description saveAll
	 */
	void saveAll(List<T> dtoList) throws CacheConnectException;
	
	
	/**
	 * 从cache中通过主键删除
	 * 
	 * @Description remove
	 */
	boolean remove(PK key) throws CacheConnectException;

	/**
	 * 从cache中通过主键数组（批量）删除,无返回值
	 * 
	 * @Description removeAll
	 */
	void removeAll(List<PK> pks) throws CacheConnectException;
	
	/**
	 * 从cache中通过DTO数组（批量）删除,无返回值
	 * 
	 * @Description removeAllDto
	 */
	void removeAllDto(List<T> dtoList) throws CacheConnectException;

	/**
	 * 从cache中通过主键数组（批量）获取缓存内容
	 * 
	 * @Description get
	 */
	Map<PK, T> get(List<PK> pks) throws CacheConnectException;
	
	/**
	 * 获取指定集群下面所有缓存key值
	 * @Description getAllKey
	 */
	public List<String> getAllKey() throws CacheUnSupportException , CacheConnectException;

}
