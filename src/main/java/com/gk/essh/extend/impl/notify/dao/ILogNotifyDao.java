/*
 * Data-access contract for LogNotify rows on top of the generic entity DAO: bulk delete by ids,
 * paged equality-filter queries sorted by one property, age-based cleanup, and the list of events
 * to resend.
 */
package com.gk.essh.extend.impl.notify.dao;

import com.gk.essh.extend.entity.LogNotify;
import com.gk.extend.hibernate.dao.IEntityDao;
import com.gk.extend.hibernate.entity.BaseEntity;

import java.io.Serializable;
import java.util.List;

public interface ILogNotifyDao<T extends BaseEntity> extends IEntityDao<T>,
		Serializable {

	public void deleteByIds(List<Long> id) ;
	
	public List<LogNotify> queryPage(String[] paramNames, Object[] values,
			int start, int limit, String order, boolean asc);
	
	public List<LogNotify> queryPage(String paramName, Object values,
			int start, int limit, String order, boolean asc) ;

	public void cleanExpireData(int expire);
	
	public List queryReSendNotify();
}
