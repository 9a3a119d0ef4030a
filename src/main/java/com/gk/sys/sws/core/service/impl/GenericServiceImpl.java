/*
 * Exposes the generic JDBC DAO as a service: each method forwards its arguments unchanged to the
 * injected IGenericJdbcDao and returns its result. Query, paging, counting and update behaviour
 * therefore all come from the DAO, and setGenericJdbcDao must run before any other call.
 */
package com.gk.sys.sws.core.service.impl;

import com.gk.sys.sws.core.db.dao.IGenericJdbcDao;
import com.gk.sys.sws.core.service.IGenericService;
import com.sys.core.util.bean.Page;

import java.util.List;

public class GenericServiceImpl implements IGenericService {

	/**
	 * 通用JDBC的DAO 封装成Service
	 */
	private IGenericJdbcDao genericJdbcDao;

	@Override
	public Object queryForObject(String sql, Object... args) {
		return genericJdbcDao.queryForObject(sql, args);
	}

	@Override
	public void execute(String sql) {
		genericJdbcDao.execute(sql);

	}

	@Override
	public Object executeUpdate(String sql, Object... args) {

		return genericJdbcDao.executeUpdate(sql, args);
	}

	@Override
	public long getCount(String queryString, Object... values) {
		 
		return genericJdbcDao.getCount(queryString, values);
	}

	@Override
	public String getDialect() {
		 
		return genericJdbcDao.getDialect();
	}

	@Override
	public Page pageQuery(String querySql, int startIndex, int pageSize,Object... params) {
		 
		return genericJdbcDao.pageQuery(querySql, startIndex, pageSize, params);
	}

	@Override
	public List queryForList(String sql, Object... args) {
		 
		return genericJdbcDao.queryForList(sql, args);
	}

	/**
	 * Injection point for the DAO; until it is set, every service method throws
	 * NullPointerException on the null field.
	 */
	public void setGenericJdbcDao(IGenericJdbcDao genericJdbcDao) {
		this.genericJdbcDao = genericJdbcDao;
	}

}
