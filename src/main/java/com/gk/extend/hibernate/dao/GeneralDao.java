/*
 * Binds the generic entity DAO to BaseEntity and adds raw SQL helpers: an update run with bound
 * parameters, a list query returning row arrays, and a dialect-based id expression.
 */
package com.gk.extend.hibernate.dao;

import com.gk.extend.hibernate.entity.BaseEntity;

import java.util.List;

public class GeneralDao extends HibernateEntityDao<BaseEntity> implements IGeneralDao<BaseEntity>{

	private static final long serialVersionUID = 1L;

	@Override
	public void excuteInsert(String sql,Object[] params){
		this.createSQLQuery(sql, params).executeUpdate();
	}
	
	@Override
	public List<Object[]> queryListBySql(String sql) {
		return this.createSQLQuery(sql).list();
	}
	
	@Override
	public String generatorId(){
		// Dialect names are compared lower-cased, so "Oracle" also takes the sequence branch, and
		// any unmatched dialect falls through to the text "null".
		String dialect = getDialect();
		if (dialect == null) return "null";
		//Oracle
		if (dialect.toLowerCase().equals("oracle")) return "HIBERNATE_SEQUENCE.NEXTVAL";
		//PostgreSQL
		if (dialect.toLowerCase().equals("postgresql")) return "";
		//Sql Server
		if (dialect.toLowerCase().equals("sqlserver")) return null;
		//Mysql
		return "null";	    
	} 
}
