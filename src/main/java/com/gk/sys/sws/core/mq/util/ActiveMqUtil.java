/*
 * Builds ActiveMQ connection factories and destinations behind the MqUtil contract that MqClient
 * delegates to. A broker URL becomes a native ActiveMQ factory wrapped in Spring's session-caching
 * factory. Destinations are created from the name alone as topic or queue objects, with no broker
 * lookup.
 */
package com.gk.sys.sws.core.mq.util;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.springframework.jms.connection.CachingConnectionFactory;

/**
 * ActiveMQ管理器
 * 
 *
 */
public class ActiveMqUtil implements MqUtil {
	
	@Override
	public ConnectionFactory getConnectionFactory(String brokeUrl, String jndiConnectionFactoryName) {
		// jndiConnectionFactoryName is ignored; only the broker URL configures the native factory.
		ConnectionFactory connectionFactory= new ActiveMQConnectionFactory(brokeUrl);
		CachingConnectionFactory cachingConnectionFactory = new CachingConnectionFactory(connectionFactory);
		cachingConnectionFactory.setReconnectOnException(true);
		cachingConnectionFactory.setSessionCacheSize(SESSION_CACHE_SIZE);
		return cachingConnectionFactory;
	}

	/**
	 * 根据isTopic返回主题或队列，url不使用
	 */
	@Override
	public Destination getDestination(String url, String destionName, boolean isTopic) {
		
		if (isTopic){
			return new ActiveMQTopic(destionName);
		}

		return new ActiveMQQueue(destionName);
	}
}
