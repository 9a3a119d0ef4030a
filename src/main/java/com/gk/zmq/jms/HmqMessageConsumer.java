/*
 * Creates a consumer for one destination by sending a create-consumer control command through the
 * session's connection, then gets messages two ways: receive calls send a pull request and take
 * from a local queue, while setting a listener sends a different request. The consumer id links
 * this object to the broker side and is used in every later request. Incoming messages are placed
 * into recvMsgQueue, and create replies into the static sequence map, by code outside this class,
 * through the two public getters at the bottom.
 */
package com.gk.zmq.jms;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Consumer that receives messages from a destination over zmq.
 * 
 */

public class HmqMessageConsumer implements MessageConsumer {
	private final Logger log = LoggerFactory.getLogger(HmqMessageConsumer.class);
	
	
	
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final AtomicReference<MessageListener> messageListener = new AtomicReference<MessageListener>();
    protected HmqSession session;
    protected HmqDestination destination;
    protected String consumerId;
    
    /**
     * Unbounded buffer of delivered messages; the receive methods only read from it and never add
     * to it.
     */
    protected BlockingQueue<Message> recvMsgQueue = new LinkedBlockingQueue<Message>();
    
    // sequence of a create-consumer command -> consumer id returned for it
    private static ConcurrentHashMap<String,String> sequenceConsumerIdMap = new ConcurrentHashMap<String,String>();
    

    /**
     * Blocking constructor: after sending the create command it polls the shared map every 10 ms
     * until the id for this command's sequence appears. It fails with a JMSException after 30
     * seconds.
     */
    public HmqMessageConsumer(Session session, Destination destination) throws JMSException {
    	try{
	    	this.session = (HmqSession)session;
	    	this.destination = (HmqDestination)destination;
	    	CommandMessage commandMessage = CommandMessage.createConsumerCommand(this.destination.getName());
			this.session.getConnection().sendCotrolMsgAndRecvWrapMsg(commandMessage, 2);
			long startTime = System.currentTimeMillis();
			// wait up to 30 seconds for the consumer id of this command
			while(true){
				String createConsumerId = sequenceConsumerIdMap.get(commandMessage.getSequence());
				if(createConsumerId != null){
					this.consumerId = createConsumerId;
					// Removing the entry keeps the shared map from growing with one entry per
					// created consumer.
					sequenceConsumerIdMap.remove(commandMessage.getSequence());
					break;
				}
				if(System.currentTimeMillis() - startTime > 30 * 1000){
					throw new JMSException("HmqMessageConsumer init timed out waiting for consumer id");
				}
				Thread.sleep(10);
			}
	    	this.session.addConsumer(this);
    	}
    	catch(InterruptedException e1){
    		log.error("HmqMessageConsumer init InterruptedException", e1);
    		throw new JMSException("HmqMessageConsumer init InterruptedException");
    	}
    }

    /**
     * Unlike the other constructor, this one reads the consumer id straight from the reply. Any
     * JMSException or interrupt is only logged, so the object can come back with a null consumerId
     * and without being registered with the session.
     */
    public HmqMessageConsumer(Session session, Destination destination, MessageListener messageListener) {
        try{
	    	
	    	this.session = (HmqSession)session;
	    	this.destination = (HmqDestination)destination;
	    	CommandMessage commandMessage = CommandMessage.createConsumerCommand(this.destination.getName());
			WrapMessage createCunsumerRsp = this.session.getConnection().sendCotrolMsgAndRecvWrapMsg(commandMessage, 2);
			this.consumerId = createCunsumerRsp.getCommandMessage().getConsumerId();
			// setMessageListener already sends a "0" request, so together with the next statement
			// two such requests are sent.
			this.setMessageListener(messageListener);
			
			CommandMessage cmdMsg = CommandMessage.consumerRecvCommand(consumerId, this.destination.getName(), "0");
			this.session.getConnection().sendCotrolMsgAndRecvWrapMsg(cmdMsg, 2);
	    	this.session.addConsumer(this);
    	}
    	catch(InterruptedException e1){
    		e1.printStackTrace();
    		log.error("HmqMessageConsumer init InterruptedException", e1);
    	}
    	catch(JMSException e){
    		e.printStackTrace();
    		log.error("HmqMessageConsumer init JMSException", e);
    	}
    }

    public void close() throws JMSException {
        session.removeConsumer(this);
    }

    public MessageListener getMessageListener() throws JMSException {
        return messageListener.get();
    }

    public String getMessageSelector() throws JMSException {
        throw new UnSupportOperationException("unsupport operation exception");
    }

    /**
     * Sends a "1" request and then blocks until something lands in recvMsgQueue. An interrupt
     * makes it return null instead of throwing.
     */
    public Message receive() throws JMSException {
    	try{
    		CommandMessage cmdMsg = CommandMessage.consumerRecvCommand(consumerId, destination.getName(), "1");
    		session.getConnection().sendCotrolMsgAndRecvWrapMsg(cmdMsg, 2);
	        return recvMsgQueue.take();
    	}
    	catch(InterruptedException e){
    		return null;
    	}
    }

    public Message receive(long timeout) throws JMSException {
    	try{
    		CommandMessage cmdMsg = CommandMessage.consumerRecvCommand(consumerId, destination.getName(), "1");
    		session.getConnection().sendCotrolMsgAndRecvWrapMsg(cmdMsg, 2);
	        // A timeout of 0 makes poll return at once, with null if the queue is empty, so
	        // receiveNoWait never waits.
	        return recvMsgQueue.poll(timeout, TimeUnit.MILLISECONDS);
    	}
    	catch(InterruptedException e){
    		return null;
    	}
    }

    public Message receiveNoWait() throws JMSException {
        return receive(0);
    }

    /**
     * Passing null clears the listener; the request is still sent either way. Failures while
     * sending are logged and not thrown.
     */
    public void setMessageListener(MessageListener listener) throws JMSException {
    	checkClosed();
        if (listener != null) {
        	messageListener.set(listener);
        } else {
        	messageListener.set(null);
        }
        try{
        	CommandMessage cmdMsg = CommandMessage.consumerRecvCommand(consumerId, destination.getName(), "0");
        	session.getConnection().sendCotrolMsgAndRecvWrapMsg(cmdMsg, 2);
        }
        catch(Exception e){
        	log.error("", e);
        }
    }
    
    public void start() throws JMSException {
        started.set(true);
    }

    public void stop() {
        started.set(false);
    }

    protected void checkClosed() throws javax.jms.IllegalStateException {
    }

	public HmqSession getSession() {
		return session;
	}

	public HmqDestination getDestination() {
		return destination;
	}

	public String getConsumerId() {
		return consumerId;
	}

	public BlockingQueue<Message> getRecvMsgQueue() {
		return recvMsgQueue;
	}

	public static ConcurrentHashMap<String, String> getSequenceConsumerIdMap() {
		return sequenceConsumerIdMap;
	}
	
}
