package com.gk.sys.sws.core.db.dao;

import com.sys.core.util.bean.Page;

import java.util.Date;
import java.util.List;

/**
 * @title 数据库基础查询抽象类
 * @description 对jdbcTemplate，简单行列结构通用查询的一些抽象
 * 
 * 
 */

public interface IGenericJdbcDao {

	/**
	 * @description sql selectInfo 单行操作
	 * 
	 * @param sql
	 * @param args
	 * @return
	 */
	public Object queryForObject(String sql,Object[] args);
	
	/**
	 * @description sql selectInfo 多行多列操作
	 * 
	 * @param sql
	 * @param args
	 * @return
	 */
	public List queryForList(String sql ,Object[] args);
	
	/**
	 * @description sql selectInfo 多行多列操作
	 * @param sql
	 * @return
	 */
	public List queryForList(String sql);
	
	/**
	 * @description 执行SQL语句
	 * 
	 * @param sql
	 */
	public void execute(String sql);
	
	/**
	 * @description　提供预编译SQL的执行和更新操作
	 * @param sql
	 * @param values
	 * @return
	 */
	public Object executeUpdate(String sql, Object[] values);
	
	/**
	 * @description 获取当前使用数据库方言
	 * 
	 * @return 返回数据库代号
	 */
	public String getDialect();
	
	/**
	 * @description 分页实现
	 * 
	 * @param queryString
	 * @param startIndex
	 * @param pageSize
	 * @param args
	 * @return
	 */
	public Page pageQuery(String queryString,int startIndex,int pageSize,Object[] args);
	
	/**
	 * @description 获取数量
	 * 
	 * @param queryString
	 * @param values
	 * @return
	 */
	public long getCount(String queryString,Object[] values);
	
	/**
	 * @description 新增操作返回id
	 * 
	 * @param sql
	 * @param values
	 * @return
	 */
	public Long executeSave(String sql, Object[] values);
	
	public Long executeSave(String sql, Object[] values, String idColumn);
	
	public Date selectDbDate();
}
