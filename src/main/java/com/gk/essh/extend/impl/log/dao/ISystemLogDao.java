/*
 * Declares the data access contract for system log entities on top of the generic entity DAO. It
 * offers paged search by type, operator, object keys and values and a time window. It also offers
 * lookup of the last log before a time, paged reads by id or time range, and deletions.
 */
package com.gk.essh.extend.impl.log.dao;

import com.gk.essh.extend.entity.SystemLog;
import com.gk.essh.www.action.IOrder;
import com.gk.extend.hibernate.dao.IEntityDao;
import com.gk.extend.hibernate.entity.BaseEntity;
import com.sys.core.util.bean.Page;

import java.util.Date;

public interface ISystemLogDao<T extends BaseEntity> extends IEntityDao<T>{
	
	public Page findByPage(int pageNo, int pageSize,Integer systemLogType,String operator,String operateObjectKey,String operateObjectValues,
			Date startTime,Date endTime,IOrder order);
	
	/**
	 * Returns a single entity rather than a page, unlike the other lookups.
	 */
	public SystemLog findLastLog(Date beforeTime);

	/**
	 * The id bounds are primitive longs, so they cannot be null.
	 */
	public Page findBetweenId(int pageNo, int pageSize,long startId,long endId);
	public Page findBetweenTime(int pageNo, int pageSize,Date startTime,Date endTime);

	public boolean deleteLog(long id);
	
	public boolean deleteBeforeTime(Date beforeTime);
}
