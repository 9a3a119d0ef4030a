/*
 * Queue receiver that passes session and destination to the HmqMessageConsumer constructor
 * unchanged and only adds getQueue.
 */
package com.gk.zmq.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.Session;

public class HmqQueueReceiver extends HmqMessageConsumer implements QueueReceiver {

	public HmqQueueReceiver(Session session, Destination destination) throws JMSException {
		super(session, destination);
	}

	@Override
	public Queue getQueue() throws JMSException {
		// Throws ClassCastException if the consumer was created for a destination that is not a
		// Queue.
		return (Queue) super.getDestination();
	}

}
