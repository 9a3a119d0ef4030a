/*
 * Wraps one JMS connection, one session and one destination, either a topic or a queue, on an Hmq
 * broker, and uses them both to receive and to send. On the receiving side, start registers this
 * object as the message listener; each message is converted by msgConverter and passed by
 * reflection to the method named methodName on bizListener. On the sending side, a producer is
 * created on the first send and then reused. The component also registers itself as the
 * connection's exception listener, so a connection failure leads to restart, which rebuilds the
 * connection, session and destination from the same factory. The converter, listener and method
 * name must be set before start.
 */
package com.gk.sys.sws.core.mq.component;

import com.gk.sys.sws.core.mq.convert.HppConverter;
import com.gk.zmq.jms.HmqConnectionFactory;
import com.gk.zmq.jms.HmqQueueReceiver;
import com.google.protobuf.GeneratedMessage;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jms.support.converter.MessageConversionException;
import org.springframework.jms.support.converter.MessageConverter;

public class HmqComponent implements MessageListener,IMqComponent,ExceptionListener {

    private static Log log = LogFactory.getLog(HmqComponent.class);

    private Object bizListener;

    private MessageConverter msgConverter;

    private String methodName;

    private ConnectionFactory cf = null;

    private Connection conn = null;

    private Session session = null;

    private Destination destination = null;

    private MessageProducer producer = null;

    private MessageConsumer consumer = null;

    private String destionName;

    private String brokeUrl;

    private boolean isTopic;

    /**
     * Builds the factory, connection, non-transacted auto-acknowledge session and destination in
     * order. Any JMSException along the way makes stop close whatever was already created, because
     * each resource is null-checked, and then a new exception replaces the original one.
     */
    public HmqComponent(String brokeUrl, String destionName,boolean isTopic) throws JMSException {
    	try {
	        this.cf = new HmqConnectionFactory(brokeUrl);
	        this.conn = cf.createConnection();
	        this.conn.setExceptionListener(this);
	        this.session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
	        this.destionName = destionName;
	        this.isTopic = isTopic;
	        if (isTopic) {
	        	this.destination = session.createTopic(this.destionName);
	        } else {
	        	this.destination = session.createQueue(this.destionName);
	        }
    	} catch (JMSException e) {
    		stop();
    		throw new JMSException("create hmq component error!","");
    	}
    }

    
    /**
     * Converts the message and calls bizListener's methodName with it. The method is looked up
     * again for every message. Every checked failure is caught and logged, so no exception leaves
     * this method; under AUTO_ACKNOWLEDGE the message then counts as consumed.
     */
    public void onMessage(Message msg) {
        try {
            GeneratedMessage obj = (GeneratedMessage)msgConverter.fromMessage(msg);
            // getMethod finds only a public method whose single parameter is declared exactly as
            // GeneratedMessage; a method declared with a concrete subclass parameter will not
            // match.
            Method method = bizListener.getClass().getMethod(methodName, new Class[]{GeneratedMessage.class});
            method.invoke(bizListener, obj);
        } catch (IllegalArgumentException e) {
            log.error("HmqComponent onMessage IllegalArgumentException:", e);
        } catch (IllegalAccessException e) {
        	 log.error("HmqComponent onMessage IllegalAccessException:", e);
        } catch (InvocationTargetException e) {
        	 log.error("HmqComponent onMessage InvocationTargetException:", e);
        } catch (SecurityException e) {
        	 log.error("HmqComponent onMessage SecurityException:", e);
        } catch (NoSuchMethodException e) {
        	 log.error("HmqComponent onMessage NoSuchMethodException:", e);
        } catch (MessageConversionException e) {
        	 log.error("HmqComponent onMessage MessageConversionException:", e);
        } catch (JMSException e) {
        	 log.error("HmqComponent onMessage JMSException:", e);
        }
    }

    /**
     * The receiver is built on the shared session and destination. Messages go through onMessage,
     * so the converter, listener and method name must already be set.
     */
    public synchronized void start() throws JMSException{
    	this.consumer = new HmqQueueReceiver(session,destination);
    	this.consumer.setMessageListener(this);
    }

    /**
     * Closes the producer and consumer before the session, and the session before the connection.
     * Each field is nulled after it is closed, so a second call skips anything already released.
     */
    public synchronized void stop() throws JMSException{
    	log.debug("HmqComponent stop...");
        if (this.producer != null) {
        	this.producer.close();
        	this.producer = null;
        }
        if (this.consumer != null) {
        	this.consumer.close();
        	this.consumer = null;
        }
        if (this.destination != null) {
            this.destination = null;
        }
        if(this.session != null){
        	this.session.close();
            this.session = null;
        }
        if(this.conn != null){
        	this.conn.close();
            this.conn = null;
        }
    }

    /**
     * The producer is created lazily on the shared session and reused by later sends until a close
     * or restart clears it.
     */
    public synchronized void send(BytesMessage message) throws JMSException {
        if(producer == null){
            this.producer = this.session.createProducer(destination);
        }
        producer.send(message);
    }

    public void send(byte[] bytes) throws JMSException, NamingException {
    }

    public void send(String message) throws JMSException, NamingException {
    	 if(producer == null){
             this.producer = this.session.createProducer(destination);
         }
    	 TextMessage msg = session.createTextMessage(message);
         this.producer.send(msg);
    }

    /**
     * The converter builds the outgoing message on this component's own session, so the message
     * belongs to the same session as the producer.
     */
    public synchronized void send(GeneratedMessage message,HppConverter msgConvert) throws JMSException {
        if(producer == null){
            this.producer = this.session.createProducer(destination);
        }
        producer.send(msgConvert.toMessage(message,this.session));
    }

    public void send(Object object) throws JMSException, NamingException {
    }

    public void send(Serializable object) throws JMSException, NamingException {
    }

    /**
     * Closes only the sending side plus the shared session and connection. The consumer field is
     * left as it is.
     */
    public synchronized void sendClose() throws JMSException{
    	if (this.producer != null) {
        	this.producer.close();
        	this.producer = null;
        }
    	if(this.session != null){
        	this.session.close();
            this.session = null;
        }
        if(this.conn != null){
        	this.conn.close();
            this.conn = null;
        }
    }

    /**
     * Reconnects only the sides that exist. If both a consumer and a producer exist,
     * restartConsumer does the single reconnection and the producer is simply recreated on the new
     * session. If only a producer exists, restartProducer reconnects instead. If neither exists,
     * nothing happens.
     */
    public synchronized void restart() throws JMSException{
        boolean consumerRestarted = false;
        if(this.consumer != null){
    		restartConsumer();
    		consumerRestarted = true;
    	}
        if(this.producer != null){
            if(consumerRestarted){
                // The old producer belonged to the session that restartConsumer closed, so a new
                // one is needed on the replacement session.
                this.producer = this.session.createProducer(destination);
            } else {
                restartProducer();
            }
    	}
    }

    /**
     * Closes the producer, session and connection, refreshes the factory's connection information,
     * and then rebuilds everything in the same order as the constructor. It ends with a new
     * producer.
     */
    private void restartProducer() throws JMSException {
    	log.info("HmqComponent producer close old connect.");
    	this.producer.close();
    	this.producer = null;
    	if(this.session != null){
        	this.session.close();
            this.session = null;
        }
        if(this.conn != null){
        	this.conn.close();
            this.conn = null;
        }
        ((HmqConnectionFactory)this.cf).setConnenctionUrlInfo();
		this.conn = cf.createConnection();	
		this.conn.setExceptionListener(this);
		this.session = this.conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
	    if (isTopic) {
	    	this.destination = session.createTopic(this.destionName);
	    } else {
	    	this.destination = session.createQueue(this.destionName);
	    }
    	this.producer = session.createProducer(destination);
    	log.info("HmqComponent producer restart success.");
	}

	/**
	 * Mirrors restartProducer for the receiving side. The new consumer is given this object as its
	 * listener again, so incoming messages keep going to onMessage.
	 */
	private void restartConsumer() throws JMSException {
		log.info("HmqComponent consumer close old connect.");
		consumer.close();
		consumer = null;
		if(this.session != null){
        	this.session.close();
            this.session = null;
        }
        if(this.conn != null){
        	this.conn.close();
            this.conn = null;
        }
        ((HmqConnectionFactory)this.cf).setConnenctionUrlInfo();
		this.conn = cf.createConnection();
		this.conn.setExceptionListener(this);
		this.session = this.conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
		if (isTopic) {
	    	this.destination = session.createTopic(this.destionName);
	    } else {
	    	this.destination = session.createQueue(this.destionName);
	    }
		// This consumer is created with session.createConsumer.
		this.consumer = this.session.createConsumer(this.destination);
		consumer.setMessageListener(this);
		log.info("HmqComponent consumer restart success.");
	}

	public String getBrokeUrl() {
        return brokeUrl;
    }

    public void setBrokeUrl(String brokeUrl) {
        this.brokeUrl = brokeUrl;
    }

    public void setMsgConverter(MessageConverter msgConverter) {
        this.msgConverter = msgConverter;
    }

    public void setBizListener(Object bizListener) {
        this.bizListener = bizListener;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getDestionName() {
        return destionName;
    }

    public void setDestionName(String destionName) {
        this.destionName = destionName;
    }


	/**
	 * Called by the connection when it reports a failure. restart is synchronized, so it cannot
	 * overlap with send, start or stop. If the restart itself fails, the error is only logged and
	 * the component keeps whatever state that attempt left behind.
	 */
	public void onException(JMSException arg0) {
		try {
			restart();
		} catch (JMSException e) {
			log.error("HmqComponent restart JMSException:", e);
		}
	}
}
