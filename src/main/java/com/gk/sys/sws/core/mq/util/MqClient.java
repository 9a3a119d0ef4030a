/*
 * Chooses an MqUtil implementation from the configured mqType string and hands connection factory
 * and destination creation to it. setMqType must be called before the first getMqUtil call. The
 * chosen implementation is created once and reused even if mqType later changes. A class-wide
 * connection flag is kept alongside.
 */
package com.gk.sys.sws.core.mq.util;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.naming.NamingException;

/**
 * MQ管理器
 * 
 *
 */
public class MqClient {
	
	/**
	 * Static, so every MqClient instance reads and writes the same flag.
	 */
	private static volatile boolean isMQConnect = false;
	private MqUtil mqUtil;
	private String mqType;
	
	public static final String MQ_SERVER_ACTIVEMQ = "activemq";
	public static final String MQ_SERVER_WEBLOGICJMS = "weblogicjms";
	public static final String MQ_SERVER_TONGLINKQ = "tonglinkq";
	public static final String MQ_SERVER_GKHMQ = "hmq";
	public static final long MQ_RECONNECT_INTERAL = 30000;
	
	public MqUtil getMqUtil() {
		// Any mqType other than the three matched values, including null or hmq, leaves mqUtil
		// null and returns null.
		if (mqUtil == null) {
			if (MQ_SERVER_ACTIVEMQ.equals(mqType)) {
				mqUtil = new ActiveMqUtil();
			} else if (MQ_SERVER_TONGLINKQ.equals(mqType)) {
				mqUtil = new TongLinkqUtil();
			} else if (MQ_SERVER_WEBLOGICJMS.equals(mqType)) {
				mqUtil = new WeblogicJmsUtil();
			}
		}
        return mqUtil;
    }
	
	public boolean isMQConnect() {
		return isMQConnect;
	}

	public void setMQConnect(boolean isMQConnect) {
		MqClient.isMQConnect = isMQConnect;
	}

	/**
	 * 获取MQ连接
	 * @return 
	 * return ConnectionFactory
	 * 
	 * @throws NamingException 
	 * @throws JMSException 
	 */
	public ConnectionFactory getConnectionFactory(String url, String jndiConnectionFactoryName) throws NamingException, JMSException {
		return getMqUtil().getConnectionFactory(url, jndiConnectionFactoryName);
	}
	
	public Destination getDestination(String url, String jndiDestionationName, boolean isTopic) throws NamingException, JMSException {
		return getMqUtil().getDestination(url, jndiDestionationName, isTopic);
	}

	public String getMqType() {
		return mqType;
	}

	public void setMqType(String mqType) {
		this.mqType = mqType;
	}
}
