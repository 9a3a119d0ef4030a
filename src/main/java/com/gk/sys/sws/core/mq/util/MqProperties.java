/*
 * Plain bean holding three JMS and JNDI settings: connection factory name, notify destination name
 * and initial context factory class. Setters store values as given, with no defaults.
 */
package com.gk.sys.sws.core.mq.util;

/**
 * MQ配置，由JmsWorkBench从jms.properties加载
 * 
 *
 */
public class MqProperties {

	/**
	 * JNDI连接工厂名称
	 */
	private String jndiConnectionFactoryName;

	/**
	 * 通知信道名称
	 */
	private String notifyDestination;

	/**
	 * JNDI初始上下文工厂类
	 */
	private String initialContextFactory;

	public void setJndiConnectionFactoryName(String jndiConnectionFactoryName) {
		this.jndiConnectionFactoryName = jndiConnectionFactoryName;
	}

	public void setNotifyDestination(String notifyDestination) {
		this.notifyDestination = notifyDestination;
	}

	public String getInitialContextFactory() {
		return initialContextFactory;
	}

	public void setInitialContextFactory(String initialContextFactory) {
		this.initialContextFactory = initialContextFactory;
	}
}
