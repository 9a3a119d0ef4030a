/*
 * Declares no methods of its own and only inherits the generic entity DAO operations.
 */
package com.gk.essh.extend.impl.log.dao;

import com.gk.extend.hibernate.dao.IEntityDao;
import com.gk.extend.hibernate.entity.BaseEntity;

public interface IOperationLogParamsDao<T extends BaseEntity> extends IEntityDao<T>{
	
}
