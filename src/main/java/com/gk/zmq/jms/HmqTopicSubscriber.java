/*
 * JMS topic subscriber built on HmqMessageConsumer, adding only the topic-specific accessors.
 */
package com.gk.zmq.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

public class HmqTopicSubscriber extends HmqMessageConsumer implements TopicSubscriber{

	public HmqTopicSubscriber(Session session, Destination destination) throws InterruptedException, JMSException  {
		super(session, destination);
	}

	@Override
	public boolean getNoLocal() throws JMSException {
		// Fixed false: this subscriber offers no no-local setting.
		return false;
	}

	@Override
	public Topic getTopic() throws JMSException {
		// The cast throws ClassCastException unless the destination given at construction is a
		// Topic.
		return (Topic) super.getDestination();
	}

}
