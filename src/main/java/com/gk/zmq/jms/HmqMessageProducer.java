/*
 * Creates a producer for one destination by sending a create-producer control command and keeping
 * the returned id. send fills the JMS headers from the arguments or the defaults, wraps the
 * message, and only adds the encoded bytes to the connection's inbound transport send queue. The
 * actual write happens elsewhere, so a successful send means the bytes were queued, not delivered.
 */
package com.gk.zmq.jms;

import com.gk.zmq.jms.transport.ZmqTransport;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Producer that pushes messages to a destination over zmq.
 * 
 */
public class HmqMessageProducer implements MessageProducer {
	private final Logger log = LoggerFactory.getLogger(HmqMessageProducer.class);
	
    

    protected HmqSession session;
    protected HmqDestination destination;
    protected String producerId;
    
    /**
     * Defaults used by the short send overloads and changed only by the setters below.
     */
    protected int defaultDeliveryMode = DeliveryMode.NON_PERSISTENT;
    protected int defaultPriority = Message.DEFAULT_PRIORITY;
    protected long defaultTimeToLive = Message.DEFAULT_TIME_TO_LIVE;
    protected int sendTimeout = 0;

    public HmqMessageProducer(Session session, Destination destination) throws JMSException {
    	try{
	    	this.session = (HmqSession)session;
	    	this.destination = (HmqDestination)destination;
	    	CommandMessage commandMessage = CommandMessage.createProducerCommand(this.destination.getName());
			// The second argument is 1 here, while the consumer side passes 2 for its commands.
			WrapMessage createProducerRsp = this.session.getConnection().sendCotrolMsgAndRecvWrapMsg(commandMessage, 1);
			this.producerId = createProducerRsp.getCommandMessage().getProductId();
			
	    	this.session.addProducer(this);
    	}
    	catch(InterruptedException e){
    		log.error("HmqMessageProducer init InterruptedException:", e);
    		throw new JMSException("HmqMessageProducer init InterruptedException");
    	}
    }

    public void close() throws JMSException {
        session.removeProducer(this);
    }

    public int getDeliveryMode() throws JMSException {
    	return this.defaultDeliveryMode;
    }

    public Destination getDestination() throws JMSException {
    	return destination;
    }

    public boolean getDisableMessageID() throws JMSException {
    	return false;
    }

    public boolean getDisableMessageTimestamp() throws JMSException {
    	return false;
    }

    public int getPriority() throws JMSException {
    	return this.defaultPriority;
    }

    public long getTimeToLive() throws JMSException {
    	return this.defaultTimeToLive;
    }

    public void send(Message message) throws JMSException {
    	send(getDestination(), message, this.defaultDeliveryMode, defaultPriority, this.defaultTimeToLive);
    }

    public void send(Destination destination, Message message) throws JMSException {
    	send(destination, message, this.defaultDeliveryMode, this.defaultPriority, this.defaultTimeToLive);
    }

    public void send(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
        send(getDestination(), message, deliveryMode, priority, timeToLive);
    }

    /**
     * Every overload ends here. The message must be an HmqMessage and the destination an
     * HmqDestination, or the casts throw ClassCastException.
     */
    public void send(Destination destination, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
    	// The type travels as a number, which HmqMessage parses into a byte: TextMessage gives 1,
    	// and any other message gives 2.
    	if(message instanceof TextMessage){
    		message.setJMSType(String.valueOf(1));
    	}
    	else{
    		message.setJMSType(String.valueOf(2));
    	}
    	message.setJMSDeliveryMode(deliveryMode);
        message.setJMSPriority(priority);
        // The time-to-live is stored as given, so the default 0 is written as the expiration value
        // 0.
        message.setJMSExpiration(timeToLive);
        message.setJMSDestination(destination);
        HmqMessage hmqMessage = (HmqMessage)message;
        WrapMessage wrapMessage = hmqMessage.buildWrapMessage();
        ZmqTransport inZmqTranSport = session.getConnection().getInZmqTranSport();
        // Messages are queued only once the transport reports it has received the broker's
        // confirmation. Before that, or with no transport, the send throws and nothing is queued.
        if(inZmqTranSport!= null && inZmqTranSport.isReadyConfirm() == true){
        	inZmqTranSport.getSendMsgQueue().add(wrapMessage.encodeMsgBytes());
        	log.debug("producer send one msg");
        }
        else{
        	log.warn(new StringBuilder("transport is not recv confirm info from broke, message:").append(hmqMessage.getJMSMessageID()).toString());
        	throw new JMSException("transport is not recv confirm info from broke, message not sent");
        }
    }

    public void setDeliveryMode(int deliveryMode) throws JMSException {
    	defaultDeliveryMode = deliveryMode;
    }

    /**
     * Both disable flags are ignored, matching the getters above that always return false.
     */
    public void setDisableMessageID(boolean disableMessageId) throws JMSException {
    }

    public void setDisableMessageTimestamp(boolean disableMessageTimestamp) throws JMSException {
    }

    public void setPriority(int priority) throws JMSException {
    	this.defaultPriority = priority;
    }

    public void setTimeToLive(long timeToLive) throws JMSException {
    	this.defaultTimeToLive = timeToLive;
    }

    /** @return the producerId */
	public String getProducerId() {
		return producerId;
	}

	
	
}
