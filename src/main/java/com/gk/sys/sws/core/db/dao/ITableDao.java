package com.gk.sys.sws.core.db.dao;

import com.sys.core.util.bean.Page;

import java.io.Serializable;
import java.util.List;

public interface ITableDao extends IGenericJdbcDao{
	
	/**
	 * @description 获取要查询的表名
	 * 
	 * @return String
	 */
	public String getTableName();
	
	/**
	 * @description 根据主键读取表数据
	 * 
	 * @param primaryKey
	 * @return
	 */
	public Object get(Serializable primaryKey);
	
	/**
	 * @description 读取所有数据
	 * 
	 * @return
	 */
	public List getAll();
	
	/**
	 * @description 根据自定义过滤字段获取记录
	 * @param propertyName
	 * @param value
	 * @return
	 */
	public List findBy(String propertyName ,Object value);
	
	/**
	 * @description 根据自定义过滤字段集合获取单个表记录集合
	 * 
	 * @param propertyNames
	 * @param values
	 * @return
	 */
	public List findBy(String[] propertyNames , Object[] values);
	
	/**
	 * @description 获取总数
	 * 
	 * @return
	 */
	public long getCount();
	
	/**
	 * @description 根据id删除
	 * 
	 * @param id
	 */
	public void remove(Serializable id);
	
	public Page pageAll(int start,int limit);
}
