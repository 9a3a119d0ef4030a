/*
 * Extends the entity DAO contract with raw SQL inserts, row-array queries and a dialect-dependent
 * primary key expression.
 */
package com.gk.extend.hibernate.dao;

import com.gk.extend.hibernate.entity.BaseEntity;

import java.util.List;

public interface IGeneralDao<T extends BaseEntity> extends IEntityDao<T>{

	public void excuteInsert(String sql,Object[] params);
	
	public List<Object[]> queryListBySql(String sql);
	
	/**
	 * 根据数据库不同,生成的主键id
	 * @return
	 */
	public String generatorId();
}
