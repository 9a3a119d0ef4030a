/*
 * Declares the DAO operations DatabaseStore needs beyond generic entity access: fetching block
 * rows by key prefix, deleting a value together with its blocks, and purging rows expired as of a
 * given time.
 */
package com.gk.essh.extend.impl.sharedstore.dao;

import com.gk.essh.extend.entity.ShareData;
import com.gk.extend.hibernate.dao.IEntityDao;
import com.gk.extend.hibernate.entity.BaseEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public interface IShareDataDao<T extends BaseEntity> extends IEntityDao<T>, Serializable {
	
	/**
	 * 获取符合当前key的BigData的集合
	 * @param key
	 * @return
	 */
	public List<ShareData> getBigdata(String key);
	
	/**
	 * 删除大数据集合
	 * @param key
	 */
	public void deleteBigData(String key);
	
	/**
	 * 清除已经过期的数据
	 * @param expireDate
	 */
	public void clearStatusExpired(Date expireDate);

}
