/*
 * Implements a JMS Session on top of the owning connection's transport queues. The constructor
 * registers the session with its connection and starts a background receive loop that polls raw
 * frames, decodes them into WrapMessage objects, and routes command type 2 payloads to the
 * consumer registered under their consumer id. Once a payload is delivered, the loop queues an
 * acknowledgement frame on the send queue. The consumers map is read by that loop while callers
 * add and remove entries. Queue and topic creation are blocking control round trips through the
 * connection factory, and many optional JMS features throw UnsupportedOperationException.
 */
package com.gk.zmq.jms;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HmqSession implements Session {
	

	private final Logger log = LoggerFactory.getLogger(HmqSession.class);
	/**
	 * Identifier assigned by the caller; it can be replaced later through setSessionId.
	 */
	private long sessionId;
	private final HmqConnection connection;
	private MessageListener messageListener; //监听接口
	/**
	 * Set to true by start and to false by stop.
	 */
	private final AtomicBoolean started = new AtomicBoolean(false);	// session的状态
	/**
	 * Set to true only at the end of close; the receive loop sees the change within one poll
	 * timeout, about a second.
	 */
	protected boolean closed;	// session连接是否关闭
	/**
	 * Keyed by consumer id; the receive task looks consumers up here using the trimmed consumer id
	 * carried in each incoming message.
	 */
	private final Map<String, HmqMessageConsumer> consumers =	// 消费者
			new ConcurrentHashMap<String, HmqMessageConsumer>();
	/**
	 * Keyed by producer id; unlike consumers, the receive task never reads this map.
	 */
	private final Map<String, HmqMessageProducer> producers =	// 生产者
			new HashMap<String, HmqMessageProducer>();
	/**
	 * Runs the single RecvTask; stop cancels it and sets it to null.
	 */
	private Timer timer;

	/**
	 * The zero delay starts the receive loop at once on the timer's own thread, and that thread
	 * stays in the loop until the session is closed.
	 */
	public HmqSession(HmqConnection connection, long sessionId) {
		this.connection = connection;
		this.sessionId = sessionId;
		connection.addSession(this);//添加到connection中
		this.timer = new Timer();
		timer.schedule(new RecvTask(), 0);//开启接收任务接收消息
	}
	/**
     * 定义接收消息任务，获取jms类消息并存到队列
     */
   private class RecvTask extends TimerTask {
	   /**
	    * Loops until closed; each pass handles at most one frame, and frames with other command
	    * types, unknown consumers or unknown jms types are dropped without an ack.
	    */
	   public void run() {
		   		while(closed == false){
					try {
						// The one-second timeout returns null when nothing arrives, so the loop
						// checks closed again instead of blocking forever.
						byte[] recvMsg = (byte[]) getConnection().getOutZmqTransport()
								.getRecvMsgQueue().poll(1000L, TimeUnit.MILLISECONDS);
						if (recvMsg != null) {
							WrapMessage wrapMessage = new WrapMessage();
							wrapMessage.decodeMsgBytes(recvMsg);
							CommandMessage commandMessage = wrapMessage.getCommandMessage();
							//commandType为2时为jms消息,交给对应的消费者
							if(commandMessage.getCommandType() == 2){
								//根据consumerId找到对应的消费者
								String consumerId = commandMessage.getJmsMessage().getConsumerId().trim();
								// If no consumer is registered under this id, the message is
								// neither delivered nor acknowledged.
								HmqMessageConsumer hmqMessageConsumer = consumers.get(consumerId);
								if(hmqMessageConsumer != null){
									byte jmsType = commandMessage.getJmsMessage().getJmsType();
									log.debug(new StringBuilder("recv one message by consumerId:").
											append(hmqMessageConsumer.getConsumerId()).append(";jmsType:"). 
											append(jmsType). 
											toString());
									Message hmqMessage = null;
									// Type 1 becomes a text message and type 2 a bytes message;
									// any other value leaves hmqMessage null, which skips both
									// delivery and ack.
									if(jmsType == 1){
										hmqMessage = wrapMessage.convertTextMessage();
									}else if(jmsType == 2){
										hmqMessage = wrapMessage.convertBytesMessage();
									}
									if(hmqMessage != null){
										// A listener runs on this receive thread, so a slow
										// onMessage delays every consumer of the session; if it
										// throws, the outer catch logs it and no ack is sent.
										if(hmqMessageConsumer.getMessageListener() != null){
											hmqMessageConsumer.getMessageListener().onMessage(hmqMessage);
										}else{
											hmqMessageConsumer.getRecvMsgQueue().put(hmqMessage);
										}
										// The ack is built only after the listener returns or the
										// message is queued, matching the automatic acknowledge
										// mode reported by getAcknowledgeMode.
										WrapMessage wrapMsg = new WrapMessage();
										wrapMsg.setWrapType((byte)1);
										String destName = hmqMessageConsumer.getDestination().getName();
										// The ack echoes the consumer id, the consumer's
										// destination name and the acknowledge key from the
										// incoming message.
										CommandMessage cmdMessage = CommandMessage.createMsgAckCommand(consumerId, 
																	destName, commandMessage.getJmsMessage().getAcknowledgeKey());
										wrapMsg.setCommandMessage(cmdMessage);
										// The body must be built from the command before
										// encodeMsgBytes.
										wrapMsg.convertCommmandMessageToBody();//生产body内容
										getConnection().getOutZmqTransport().getSendMsgQueue().add(wrapMsg.encodeMsgBytes());
										log.debug(new StringBuilder("ack a msg by consumerId:"). 
												append(hmqMessageConsumer.getConsumerId()).append(";jmsType:"). 
												append(jmsType). 
												toString());
									}
								}
							}else if(commandMessage.getCommandType() == 70){
								//记录sequence与consumerId的对应关系
								HmqMessageConsumer.getSequenceConsumerIdMap().put(commandMessage.getSequence(), commandMessage.getConsumerId());
							}
						}
					} catch (InterruptedException e) {
						// Every failure is logged and the loop continues; an interrupt does not
						// end it, only closed does.
						e.printStackTrace();
						log.error("RecvTask InterruptedException:",e);
					} catch (JMSException e) {
						e.printStackTrace();
						log.error("RecvTask JMSException:",e);
					}catch (Exception e) {
						e.printStackTrace();
						log.error("RecvTask Exception:",e);
					}
          }
	   }
   }		
	@Override
	public void close() throws JMSException {	// 关闭session
		// Repeated calls do nothing once closed is set.
		if (!closed) {
			try {
				// Stopping first cancels the timer and stops every consumer before they are
				// closed.
				stop();
				// Iterating over a copy keeps the loop valid even if a consumer's close changes
				// the live map.
				Iterator<Map.Entry<String, HmqMessageConsumer>> iter = new HashMap<String, HmqMessageConsumer>(consumers).entrySet().iterator();
			    while(iter.hasNext()){
			    	Map.Entry<String,HmqMessageConsumer> pairs = iter.next();
			    	HmqMessageConsumer consumer = pairs.getValue();
			    	consumer.close();
			    }
			    consumers.clear();
			    Iterator<Map.Entry<String, HmqMessageProducer>> iter1 = new HashMap<String, HmqMessageProducer>(producers).entrySet().iterator();
			    while(iter1.hasNext()){
			    	Map.Entry<String,HmqMessageProducer> pairs = iter1.next();
			    	HmqMessageProducer producer = pairs.getValue();
			    	producer.close();
			    }
			    producers.clear();
			} finally {
				this.connection.removeSession(this);
				this.closed = true;
			}
		}
	}

	
	@Override
	public void commit() throws JMSException {
		// Throws an unchecked exception, not a JMSException; the session is never transacted, as
		// getTransacted shows.
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public QueueBrowser createBrowser(Queue queue) throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public QueueBrowser createBrowser(Queue queue, String messageSelector)
			throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public BytesMessage createBytesMessage() throws JMSException {
		return new HmqBytesMessage();
	}

	@Override
	public MessageConsumer createConsumer(Destination destination)
			throws JMSException {	// 创建消费者
		// On success, the return inside try completes after finally sees the flag set; on any
		// failure, including a closed session, the flag stays false and finally throws a generic
		// JMSException.
		MessageConsumer mc = null;
		boolean createConsumerSuccess = false;
		try {
			checkClosed();
			mc = new HmqMessageConsumer(this, destination);
			createConsumerSuccess = true;
			log.debug(new StringBuilder("hmq create producer success:").
					append(destination.toString()).
					toString());
			return (mc);
		} catch (Exception e) {
			log.error("hmq create consumer error:",e);
		}finally{
			if(!createConsumerSuccess){
				// The original exception is only logged and is not attached as the cause.
				throw new JMSException(ErrorCode.ExceptionCode.CREATE_CONSUMER_ERROR.getInfo(),
						ErrorCode.ExceptionCode.CREATE_CONSUMER_ERROR.getCode());
			}
		}
		return null;
	}

	@Override
	public MessageConsumer createConsumer(Destination destination,
			String messageSelector) throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public MessageConsumer createConsumer(Destination destination,
			String messageSelector, boolean noLocal) throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public TopicSubscriber createDurableSubscriber(Topic topic, String name)
			throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public TopicSubscriber createDurableSubscriber(Topic topic, String name,
			String messageSelector, boolean noLocal) throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public MapMessage createMapMessage() throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public Message createMessage() throws JMSException {	// 创建message

		HmqMessage message = new HmqMessage();
		return (message);
	}

	@Override
	public ObjectMessage createObjectMessage() throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public ObjectMessage createObjectMessage(Serializable object)
			throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public MessageProducer createProducer(Destination destination)
			throws JMSException {	// 创建生产者
		MessageProducer mp = null;
		boolean createProducerSuccess = false;
		try {
			checkClosed();
			// The cast means any Destination that is not an HmqDestination fails here and surfaces
			// as the generic producer error.
			mp = new HmqMessageProducer(this, (HmqDestination)destination);
			createProducerSuccess = true;
			log.debug(new StringBuilder("hmq create producer success:").
					append(destination.toString()).
					toString());
			return (mp);
		} catch (Exception e) {
			log.error("hmq create producer error:",e);
		}finally{
			if(!createProducerSuccess){
				throw new JMSException(ErrorCode.ExceptionCode.CREATE_PRODUCER_ERROR.getInfo(),
						ErrorCode.ExceptionCode.CREATE_PRODUCER_ERROR.getCode());
			}
		}
		return null;
	}

	/**
	 * Sends a destination command with the value "1" and waits for the reply; it returns null
	 * rather than throwing on interrupt, timeout or a failed result.
	 */
	@Override
	public Queue createQueue(String queueName) throws JMSException {	// 创建队列 
		HmqQueue queue = null;
		HmqConnectionFactory cf = this.connection.getCf();
		WrapMessage wrap = null;
		try {
			CommandMessage cm =CommandMessage.createDestCommand(queueName, String.valueOf(1));
			wrap = cf.sendCotrolMsgAndRecvWrapMsg(cm);
		} catch (InterruptedException e) {
			log.error("InterruptedException",e);
			return null;
		} 
		// A null reply is treated as a timeout of the control round trip.
		if (wrap == null) {
			log.error("recv createQueue ActMsg is timeout......");
			return null;
		} else {
			// Only the result "0" counts as success, and only then is the HmqQueue built.
			if (wrap.getCommandMessage().getResult().equals("0")) {
				queue =new HmqQueue(queueName);
			} else {
				log.error("createQueue response result is error.");
				return null;
			}
		}
		return queue;
	}

	@Override
	public StreamMessage createStreamMessage() throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public TemporaryQueue createTemporaryQueue() throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public TemporaryTopic createTemporaryTopic() throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}
	
	@Override
	public TextMessage createTextMessage() throws JMSException {	// 创建TextMessage
		HmqTextMessage textMessage = new HmqTextMessage();
		return textMessage;
	}

	@Override
	public TextMessage createTextMessage(String text) throws JMSException {
		HmqTextMessage textMessage = new HmqTextMessage();
		textMessage.setText(text);
		return textMessage;
	}

	/**
	 * Same round trip as createQueue but with the value "3"; failures also return null.
	 */
	@Override
	public Topic createTopic(String topicName) throws JMSException {
		HmqTopic topic = null;
		HmqConnectionFactory cf = this.connection.getCf();
		WrapMessage wrap = null;
		try {
			CommandMessage cm =CommandMessage.createDestCommand(topicName, String.valueOf(3));
			wrap = cf.sendCotrolMsgAndRecvWrapMsg(cm);
		} catch (InterruptedException e) {
			// Unlike createQueue, the interrupt is only printed, not logged.
			e.printStackTrace();
			return null;
		} 
		if (wrap == null) {
			log.error("recv createTopic ActMsg is timeout......");
			return null;
		} else {
			if (wrap.getCommandMessage().getResult().equals("0")) {
				topic =new HmqTopic(topicName);
			} else {
				log.error("createTopic response result is error.");
				return null;
			}
		}
		return topic;
	}

	@Override
	public int getAcknowledgeMode() throws JMSException {
		// 1 equals Session.AUTO_ACKNOWLEDGE, which matches the receive task acknowledging each
		// message right after handing it over.
		return 1;
		//固定此属性为1,对应自动确认消息
	}

	@Override
	public MessageListener getMessageListener() throws JMSException {
		// The receive task dispatches only to consumer-level listeners, so the listener stored
		// here is never called by the shown code.
		checkClosed();
		return this.messageListener;
	}

	@Override
	public boolean getTransacted() throws JMSException {
		return false;
	}

	@Override
	public void recover() throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public void rollback() throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	/**
	 * Does nothing; delivery happens in RecvTask.
	 */
	@Override
	public void run() {
		
	}

	@Override
	public void setMessageListener(MessageListener listener) throws JMSException {		// 设置监听器
		checkClosed();
		this.messageListener = listener;
	}

	@Override
	public void unsubscribe(String name) throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}
	  
    
    /**
     * Only sets the flag and starts the registered consumers; the receive task is scheduled once,
     * in the constructor, never here.
     */
    public void start() throws JMSException {
        this.started.set(true);
        Iterator<HmqMessageConsumer> iter = consumers.values().iterator();
        while(iter.hasNext()){
        	HmqMessageConsumer c = iter.next();
            c.start();
        }
    }

    /**
     * Called by close; the null check lets it run more than once. Cancelling the timer stops
     * further scheduling but does not end a task already in its loop, which exits only when closed
     * is set.
     */
    public void stop() {
        Iterator<HmqMessageConsumer> iter = consumers.values().iterator();
        while(iter.hasNext()){
        	HmqMessageConsumer c = iter.next();
            c.stop();
        }
        if (timer != null) {
            timer.cancel();
            timer= null;
        }
        this.started.set(false);
    }
	
	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

    protected void checkClosed() throws javax.jms.IllegalStateException {
        if (closed) {
            // javax.jms.IllegalStateException extends JMSException, so callers that catch
            // JMSException also see it.
            throw new javax.jms.IllegalStateException("The Session is closed");
        }
    }
	
    protected void addConsumer(HmqMessageConsumer consumer) throws JMSException {
        // A second consumer with the same id replaces the first, so incoming messages for that id
        // go to the newer one.
        consumers.put(consumer.getConsumerId(),consumer);
    }
    
    protected void removeConsumer(HmqMessageConsumer consumer){
    	consumers.remove(consumer.getConsumerId());
    }
    
    protected void addProducer(HmqMessageProducer producer) throws JMSException {
        // A duplicate producer id likewise replaces the earlier entry, so close would then close
        // only the newer producer.
        producers.put(producer.getProducerId(), producer);
    }
    
    protected void removeProducer(HmqMessageProducer producer){
    	producers.remove(producer.getProducerId());
    }

	public HmqConnection getConnection() {
		return connection;
	}
}
