/*
 * Contract for a message queue component. It starts, stops and restarts its lifecycle, and is
 * configured with a message converter, business listener, method name and broker address. It sends
 * payloads as JMS bytes messages, raw bytes, text, protobuf messages paired with an HppConverter,
 * or arbitrary objects.
 */
package com.gk.sys.sws.core.mq.component;

import com.gk.sys.sws.core.mq.convert.HppConverter;
import com.google.protobuf.GeneratedMessage;

import java.io.Serializable;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.naming.NamingException;

import org.springframework.jms.support.converter.MessageConverter;

public interface IMqComponent {
    void start() throws JMSException;
    void stop() throws JMSException;

    void setMsgConverter(MessageConverter msgConverter);
    void setBizListener(Object serListener);
    void setMethodName(String methodName);
    void setBrokeUrl(String brokeUrl);

    void send(BytesMessage message) throws JMSException, NamingException;
    void send(byte[] bytes) throws JMSException, NamingException;
    void send(String message) throws JMSException, NamingException;
	void send(GeneratedMessage message, HppConverter msgConvert) throws JMSException, NamingException;
	/**
	 * Overloads are chosen by the argument's static type: a String picks send(String) and a byte[]
	 * picks send(byte[]), as both are more specific than Object or Serializable.
	 */
	void send(Object object) throws JMSException, NamingException;
	void send(Serializable object) throws JMSException, NamingException;
    void sendClose() throws JMSException;
    void restart() throws JMSException;
}
