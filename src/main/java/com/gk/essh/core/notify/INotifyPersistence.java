package com.gk.essh.core.notify;

import java.util.List;

/**
 * 通知持久化接口<br>
 * 
 * 
 */
public interface INotifyPersistence {
	/**
	 * 持久化新增消息
	 * 
	 * @param po
	 */
	void persist(NotifyBo po);

	void persist(List<NotifyBo> pos);

	/**
	 * 根据dataType 获取datatype 的消息集
	 * 
	 * @param dataType
	 * @param listenerId
	 * @return
	 */
	List<NotifyBo> queryNotify(String dataType, String listenerId);
	/**
	 * 查询
	 * @param dataType  消息类型
	 * @param listenerId 某一个监听者
	 * @param start 从第几条开始（从0开始）
	 * @param limit 取几条出来
	 * @return 从start位置开始取出limit 条记录
	 */
	List<NotifyBo> queryNotify(String dataType, String listenerId,int start,int limit);
	/**
	 * 查询某一个listner下的，当前可用的通知信息
	 * @param listenerId
	 * @return
	 */
	List<NotifyBo> queryNotify( String listenerId);
	/**
	 * 一页一页的获取
	 * @param listenerId 查询
	 * @param start 从第几条开始（从0开始）
	 * @param limit 取出来几条
	 * @return 
	 */
	List<NotifyBo> queryNotify(String listenerId,int start,int limit);
	/**
	 * 根据数据id。删除通知对象
	 * 
	 * @param id
	 */
	void deleteNotifyById(Long id);
	/**
	 * 批量删除通知对象
	 * @param ids
	 */
	void deleteNotifyByIds(List<Long> ids);
	
	/**
	 * 清除过期数据
	 * @param expireTime 过期时的时间点
	 */
	void cleanExpireNotifyData(int expireTime);
	
	/**
	 * 查询需要重发通知的监听者ID 集合
	 * 
	 * @return
	 */
	List<String> queryReSendNotify();
}
