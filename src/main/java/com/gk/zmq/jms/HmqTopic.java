/*
 * JMS topic destination: a named HmqDestination whose topic name is its destination name and which
 * reports itself as a topic.
 */
package com.gk.zmq.jms;

import javax.jms.JMSException;
import javax.jms.Topic;

public class HmqTopic extends HmqDestination implements Topic{

	public HmqTopic() {
		
	}
	
	public HmqTopic(String name) {
		super(name);
	}

	public String getTopicName () throws JMSException {
		return super.getName();
	}
	
	@Override
	public boolean isTopic() {
		return true;
	}

}
