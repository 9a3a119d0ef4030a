/*
 * Hibernate DAO for OperationLogParams rows, with every operation inherited from
 * HibernateEntityDao.
 */
package com.gk.essh.extend.impl.log.dao;

import com.gk.essh.extend.entity.OperationLogParams;
import com.gk.extend.hibernate.dao.HibernateEntityDao;

public class OperationLogParamsDaoImpl extends HibernateEntityDao<OperationLogParams> implements
        IOperationLogParamsDao<OperationLogParams> {

    private static final long serialVersionUID = 1L;
}
