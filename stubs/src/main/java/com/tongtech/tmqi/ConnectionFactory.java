package com.tongtech.tmqi;

import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * 东方通TongLinkQ客户端连接工厂的替身(stand-in)。
 * TongLinkQ的客户端(com.tongtech.tmqi)没有任何仓库提供，此类把工作交给ActiveMQ：
 * tmqiAddressList即ActiveMQ broker的地址。
 */
public class ConnectionFactory extends ActiveMQConnectionFactory {

	public static final String TMQI_ADDRESS_LIST = "tmqiAddressList";

	/**
	 * 设置连接属性，tmqiAddressList为broker地址
	 * @param name
	 * @param value
	 * @throws JMSException
	 */
	public void setProperty(String name, String value) throws JMSException {
		if (!TMQI_ADDRESS_LIST.equals(name)) {
			throw new JMSException("unsupported property: " + name);
		}
		setBrokerURL(value);
	}
}
