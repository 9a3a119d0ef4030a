package com.gk.sys.sws.core.db.dao;

import java.io.Serializable;
import java.util.List;

/**
 * @title 数据库基础操作抽象类
 * @description 常用单表操作描述
 *  
 */

public interface IEntityDao<T>{
	
	/**
	 * @description 根据i_id字段获取数据
	 * 
	 * @param primaryKey
	 * @return
	 */
	public T get(Serializable primaryKey);
	
	/**
	 * @description 根据自定义过滤字段获取记录
	 * @param propertyName
	 * @param value
	 * @return
	 */
	public List<T> findBy(String propertyName ,Object value);
	
	/**
	 * @description 根据自定义过滤字段集合获取单个表记录集合
	 * 
	 * @param propertyNames
	 * @param values
	 * @return
	 */
	public List<T> findBy(String[] propertyNames , Object[] values);
	
}
