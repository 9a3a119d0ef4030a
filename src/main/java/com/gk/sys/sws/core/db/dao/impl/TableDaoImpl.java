/*
 * Abstract single-table DAO: a subclass supplies getTableName, and this class builds select, count
 * and delete statements on that table, keyed by the i_id column, with values bound as parameters.
 * Most operations check the table name first, and get, findBy and remove store their generated SQL
 * in the sql field, which getSql reads.
 */
package com.gk.sys.sws.core.db.dao.impl;

import com.gk.sys.sws.core.db.dao.ITableDao;
import com.gk.sys.sws.core.db.exception.DaoInitException;
import com.sys.core.util.bean.Page;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * @title 单表操作实现
 *  
 */
public abstract class TableDaoImpl extends GenericJdbcDaoImpl implements ITableDao{
	/**
	 * These initializers call getTableName while the instance is being constructed, and the
	 * strings stay fixed afterwards; the id forms end in "= " so that "?" can be appended.
	 */
	protected String GETBYID_SQL = new StringBuilder("select * from ").append(this.getTableName()).append(" where i_id = ").toString();
	protected String GETALL_SQL = new StringBuilder("select * from ").append(this.getTableName()).toString();
	protected String GETCOUNT_SQL = new StringBuilder("select count(*) from ").append(this.getTableName()).toString();
	protected String REMOVEBYID_SQL = new StringBuilder("delete from ").append(this.getTableName()).append(" where i_id= ").toString();
	private String sql = "";

	public Page pageAll(int start, int limit) {
		// No table-name check here; the whole-table query is paged with no arguments.
		return super.pageQuery(GETALL_SQL ,start ,limit, null);
	}

	public Object get(Serializable id) {
		this.checkTableName();
		String sql = new StringBuilder(GETBYID_SQL).append("?").toString();
		// Each call overwrites the stored SQL, so the field holds only the most recent statement.
		this.sql = sql;
		return this.queryForObject(sql, new Object[]{id});
	}

	public List findBy(String propertyName, Object value) {
		this.checkTableName();
		// The property name is placed into the SQL as a column name; only the value is bound.
		String sql = new StringBuilder(GETALL_SQL).append(" where ")
				                           .append(propertyName)
				                           .append(" = ?").toString();
		this.sql = sql;
		return this.queryForList(sql, new Object[]{value});
	}

	public List findBy(String[] propertyNames , Object[] values){
		this.checkTableName();
		// "1=1" lets every condition start with " and ", e.g. {"a","b"} gives " where 1=1  and a =
		// ? and b = ?".
		String whereSql = " where 1=1 ";
		// Requires non-null, non-empty arrays of equal length.
		if(propertyNames == null || values == null || propertyNames.length <=0 || propertyNames.length != values.length ){
			throw new DaoInitException("Table Dao params error!");
		}
		for(int i = 0; i < propertyNames.length ; i++){
			whereSql =new StringBuilder(whereSql).append(" and ")
												 .append(propertyNames[i])
												 .append(" = ?")
												 .toString();
		}
		String sql = new StringBuilder(GETALL_SQL).append(whereSql).toString();
		this.sql = sql;
		return this.queryForList(sql, values);
	}
	
	public void remove(Serializable id) {
		this.checkTableName();
		String sql = new StringBuilder(REMOVEBYID_SQL).append("?").toString();
		this.sql = sql;
		this.executeUpdate(sql, new Object[]{id});
	}

	public List getAll() {
		this.checkTableName();
		return this.queryForList(GETALL_SQL, null);
	}

	public long getCount() {
		this.checkTableName();
		return this.getJdbcTemplate().queryForLong(GETCOUNT_SQL);
	}
	private void checkTableName(){
		if(StringUtils.isBlank(this.getTableName())){
			throw new DaoInitException("Table Dao tableName is null!");
		}
	}
	/**
	 * Strings are wrapped in single quotes and other values use toString, e.g. "x" gives 'x' and 5
	 * gives 5.
	 */
	protected String genValueSql(Object value){
		String valueSql = "";
		if(value instanceof String){
			valueSql = new StringBuilder("'").append(value).append("'").toString();
		}else{
			valueSql = value.toString();
		}
		return valueSql;
	}
	/**
	 * Returns "" until get, findBy or remove has run.
	 */
	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}
}
