/*
 * Reports fixed identity values for HMQ connections: JMS specification 1.1 and provider HMQ
 * version 1.0, with the major and minor numbers matching those strings.
 */
package com.gk.zmq.jms;

import java.util.Collections;
import java.util.Enumeration;

import javax.jms.ConnectionMetaData;
import javax.jms.JMSException;

/**
 * HMQ连接的元数据：JMS 1.1
 * 
 */
public class HmqConnectionMetaData implements ConnectionMetaData {

	public String getJMSVersion() throws JMSException {
		return "1.1";
	}

	public int getJMSMajorVersion() throws JMSException {
		return 1;
	}

	public int getJMSMinorVersion() throws JMSException {
		return 1;
	}

	public String getJMSProviderName() throws JMSException {
		return "HMQ";
	}

	public String getProviderVersion() throws JMSException {
		return "1.0";
	}

	public int getProviderMajorVersion() throws JMSException {
		return 1;
	}

	public int getProviderMinorVersion() throws JMSException {
		return 0;
	}

	/**
	 * 不支持JMSX属性
	 */
	public Enumeration<String> getJMSXPropertyNames() throws JMSException {
		// Returns an empty enumeration rather than null, so callers can iterate without a null
		// check.
		return Collections.enumeration(Collections.<String> emptyList());
	}
}
