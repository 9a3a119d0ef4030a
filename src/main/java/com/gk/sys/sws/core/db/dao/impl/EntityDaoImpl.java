/*
 * Reads rows of one table as T objects through Spring's JdbcTemplate, adding where clauses to the
 * inherited GETALL_SQL and mapping rows with the subclass's RowMapper; each lookup first runs
 * checkDaoInit.
 */
package com.gk.sys.sws.core.db.dao.impl;

import com.gk.sys.sws.core.db.dao.IEntityDao;
import com.gk.sys.sws.core.db.exception.DaoInitException;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.RowMapper;

/**
 * @title 单表操作实现
 *  
 */
public abstract class EntityDaoImpl<T> extends TableDaoImpl implements IEntityDao{
	
	/**
	 * @description 子类的核心，实现与T关联数据的转换
	 * 
	 * @return
	 */
	public abstract RowMapper getRowMapper();

	public T get(Serializable primaryKey) {
		checkDaoInit();
		String sql = new StringBuilder(GETALL_SQL).append(" where i_id=?").toString();
		// queryForObject expects exactly one row for the id.
		return (T) this.getJdbcTemplate().queryForObject(sql, new Object[]{primaryKey}, this.getRowMapper());
	}

	public List<T> findBy(String propertyName, Object value) {
		checkDaoInit();
		// The column name goes into the SQL text as given; only the value is bound.
		String sql = new StringBuilder(GETALL_SQL).append(" where ").append(propertyName).append(" = ?").toString();
		return this.getJdbcTemplate().query(sql, new Object[]{ value}, this.getRowMapper());
	}

	public List<T> findBy(String[] propertyNames, Object[] values) {
		checkDaoInit();
		// The 1=1 lets every condition start with "and": names {"a","b"} give "where 1=1 and a = ?
		// and b = ?"; an empty array matches all rows.
		String sql = new StringBuilder(GETALL_SQL).append(" where 1=1 ").toString();
		for(String propertyName : propertyNames){
			sql = new StringBuilder(sql).append(" and ").append(propertyName).append(" = ?").toString();
		}
		// Values bind by position, so they must follow the order of propertyNames.
		return this.getJdbcTemplate().query(sql, this.getRowMapper() , values);
	}
	private void checkDaoInit(){
		if(StringUtils.isBlank(getTableName()) || this.getRowMapper() == null){
			throw new DaoInitException("Entity Dao init exception!");
		}
	}

}
