package com.gk.zmq.jms;

import javax.jms.JMSException;
import javax.jms.Queue;

/**
 * An implementation of the Queue interface
 * 
 */
public class HmqQueue extends HmqDestination implements Queue {

    public HmqQueue() {
    }

    /**
     * 
     * @param name
     *            The name of the Queue
     */
    public HmqQueue(final String name) {
        super(name);
    }

    public String getQueueName() throws JMSException {
        return super.getName();
    }

    /**
     * Return true if this is a Queue
     * 
     * @return true if this is a Queue
     */
    @Override
    public boolean isQueue() {
        return true;
    }

}
