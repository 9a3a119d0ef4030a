package com.gk.sys.sws.core.mq.util;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.naming.NamingException;

/**
 * 
 * MQ工具
 * 
 *
 */
public interface MqUtil {

	int SESSION_CACHE_SIZE = 1;

	/**
	 * 获取MQ连接
	 * @param brokeUrl 
	 * @param jndiConnectionFactoryName 
	 * @return
	 * @throws NamingException 
	 * @throws JMSException 
	 * 
	 */
	ConnectionFactory getConnectionFactory(String brokeUrl, String jndiConnectionFactoryName) throws NamingException, JMSException;
	
	/**
	 * 获取MQ信道
	 * @param jndiDestionationName 
	 * @param brokeUrl 
	 * @param isTopic 
	 * @return 
	 * @throws NamingException 
	 * @throws JMSException 
	 * 
	 */
	Destination getDestination(String brokeUrl, String jndiDestionationName, boolean isTopic) throws NamingException, JMSException;
}
