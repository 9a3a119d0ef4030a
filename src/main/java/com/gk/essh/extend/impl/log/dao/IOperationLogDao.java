/*
 * Declares the data access contract for operation log entities on top of the generic entity DAO.
 * It adds paged searches filtered by operator, IP, module, act, business, level, object org and a
 * time window. It also adds paged time-range reads and deletions before a given time.
 */
package com.gk.essh.extend.impl.log.dao;

import com.gk.essh.www.action.IOrder;
import com.gk.extend.hibernate.dao.IEntityDao;
import com.gk.extend.hibernate.entity.BaseEntity;
import com.sys.core.util.bean.Page;

import java.util.Date;
import java.util.List;

public interface IOperationLogDao<T extends BaseEntity> extends IEntityDao<T>{
	
	/**
	 * Both this method and findByPageNotAuth take the same filters, with org ids as Long values.
	 * The caller supplies the ordering through IOrder.
	 */
	public Page findByPage(int pageNo, int pageSize,List<Long> orgIds,String operator,String ip,String module,String act,String business,String level,String objectOrgId,Date startTime,Date endTime,IOrder order);
	
	public Page findByPageNotAuth(int pageNo, int pageSize,List<Long> orgIds,String operator,String ip,String module,String act,String business,String level,String objectOrgId,Date startTime,Date endTime,IOrder order);
	/**
	 * Unlike the other paged searches, this one takes org ids as strings. It filters by condition
	 * beans and a keyword instead of individual columns.
	 */
	public Page findByPageForAlarm(int pageNo, int pageSize,List<String> orgIds, ConditionBean conditions, String keyword, List<ConditionBean> others, String op, String sn, IOrder order);
	
	public Page findOperationBetweenTime(int pageNo, int pageSize,Date startTime,Date endTime);
	public Page findAuthBetweenTime(int pageNo, int pageSize,Date startTime,Date endTime);
	
	/**
	 * Deletion takes a cutoff time plus a list of strings that narrows what is deleted, and
	 * reports the outcome as a boolean.
	 */
	public boolean deleteOperationBeforeTime(Date beforeTime,List<String> auths);
	public boolean deleteAuthBeforeTime(Date beforeTime);
	
}
