package com.gk.sys.sws.core.service;

import com.sys.core.util.bean.Page;

import java.util.List;

public interface IGenericService {

	public Object queryForObject(String sql, Object... args);
	/**
	 * 查询列表
	 * @return
	 */
	public List queryForList(String sql, Object... args);
	/**
	 * 执行SQL命令
	 * @param sql
	 */
	public void execute(String sql);
	
	/**
	 * 执行SQL
	 */
	public Object executeUpdate(String sql,Object... args);
	/**
	 * 获取数据库方言
	 * @return
	 */
	public String getDialect();

	/**
	 * 分页查询
	 * @param querySql
	 * @param startIndex
	 * @param pageSize
	 * @param params
	 * @return
	 */
	public Page pageQuery(String querySql,int startIndex, int pageSize, Object... params);
	
	public long getCount(String queryString,Object...values);
 

}
