package com.gk.essh.core.notify;

import java.util.Map;

/**
 * 通知配置信息持久化接口，由各个系统自己去定制如何持久化 NotifyConfigPersistence  
 * 
 */
public interface INotifyConfigPersistence {
	/**
	 * 持久化listenerId 对应的listenerProtocol
	 * @param listenerId  通知接收者标识
	 * @param listenerProtocol 通知接收者的协议内容
	 */
	void persistListenerProtocol(String listenerId,String listenerProtocol);
	/**
	 * 持久化通知事件对应的事件协议
	 * @param eventName 通知的事件
	 * @param eventProtocol 事件协议
	 */
	void persistCustomEvent(String eventName,String eventProtocol);
	/**
	 * 取出全部已经持久化的通知listener的协议
	 * @return 
	 */
	Map<String,String> getAllListenerProtocol();
	/**
	 * 取出全部已经持久化的通知事件以及对应的协议
	 * @return
	 */
	Map<String,String> getAllCustomEvent();
	/**
	 * 删除listenerId 对应的监听者协议
	 * @param listenerId
	 */
	void deleteListenerProtocol (String listenerId);
	/**
	 * 删除事件名称为eventName 的事件协议
	 * @param eventName 事件名称
	 */
	void deleteEvent(String eventName);
	
	/**
	 * 根据eventName 获取事件协议
	 * @param eventName
	 * @return 
	 */
	String getCustomEventByEventName(String eventName);
	
	void persistIfNotExsit(String listenerId, String listenerProtocol);

}
