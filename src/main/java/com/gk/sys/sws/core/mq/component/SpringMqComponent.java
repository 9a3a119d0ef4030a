/*
 * Wraps one JMS destination for both receiving and sending messages. For receiving, start builds a
 * SimpleMessageListenerContainer whose MessageListenerAdapter converts each message with
 * msgConverter and calls the configured method on the business object. For sending, the send
 * overloads share a JmsTemplate over a CachingConnectionFactory, which is built on first use. When
 * start hits connection or naming errors, or restart is called, restartComponent tears down and
 * rebuilds the container every 30 seconds until it succeeds or stop is called. The container, the
 * template and the two AtomicBoolean flags are shared between the caller's thread and that rebuild
 * loop.
 */
package com.gk.sys.sws.core.mq.component;

import com.gk.sys.sws.core.mq.convert.HppConverter;
import com.gk.sys.sws.core.mq.util.MqClient;
import com.google.protobuf.GeneratedMessage;

import java.io.Serializable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.jms.BytesMessage;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jms.UncategorizedJmsException;
import org.springframework.jms.connection.CachingConnectionFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;
import org.springframework.jms.listener.SimpleMessageListenerContainer;
import org.springframework.jms.listener.adapter.MessageListenerAdapter;
import org.springframework.jms.support.converter.MessageConverter;

/**
 * Registers itself as the listener container's exception listener, so the container reports
 * connection errors to onException.
 */
public class SpringMqComponent implements IMqComponent, ExceptionListener{
	private static Logger log = LoggerFactory.getLogger(SpringMqComponent.class);
	private SimpleMessageListenerContainer container = null;
	private JmsTemplate jmsTemplate = null;
	
	/**
	 * Shared by the inbound listener adapter and the outbound JmsTemplate, so one converter both
	 * decodes received messages and encodes convertAndSend payloads.
	 */
	private MessageConverter msgConverter; //支持解析和编码字节流转换
	private String brokeUrl;
	private String destionName;
	private String methodName;
	/**
	 * Passed to MqClient when the connection factory is created; it stays empty unless the
	 * constructor sees a jndi-prefixed destination name.
	 */
	private String jndiConnectFactoryName = "";
	
	private boolean isTopic;
	private String mqType; //CSM   HQ
	/**
	 * Delegate object whose method named methodName receives each converted incoming message.
	 */
	private Object bizListener; //业务接口

	private MqClient mqClient;
	

	/**
	 * Milliseconds the JmsTemplate waits on a receive call.
	 */
	public static final long RECEIVE_TIMEOUT = 20000;
	/**
	 * Milliseconds a sent message lives before the broker may discard it; it takes effect only
	 * because explicit QoS is enabled on the template.
	 */
	public static final long TIME_TO_LIVE = 60000;
	
	
	/**
	 * 以 jndi 开头的目的地名称使用 RemoteConnectionFactory.
	 * @throws JMSException 
	 */
	public SpringMqComponent(String mqType,String brokeUrl,String destionName,boolean isTopic) throws JMSException {
		super();
		this.brokeUrl = brokeUrl;
		this.destionName = destionName;
		this.isTopic = isTopic;
		this.mqType = mqType;
		
		// The prefix test ignores case, so both "JNDI/queue" and "jndi/queue" select
		// RemoteConnectionFactory.
		if(StringUtils.isNotBlank(destionName)
				&& destionName.toLowerCase().startsWith("jndi")){
			jndiConnectFactoryName = "RemoteConnectionFactory";
		}
		
		// MqClient supplies the connection factories and destinations for both start and
		// getJmsTemplate, so it is created here with the mqType already known.
		mqClient = new MqClient();
		mqClient.setMqType(mqType);
	}

	@Override
	public void start() {
		// A non-null container means start already succeeded or a rebuild put one in place, so a
		// second call does nothing.
		if (container != null) {
			return;
		}
		// Clears an earlier stop, so a rebuild begun from this call is not abandoned at once.
		bStopFlag.set(false);
		
		try {	
			// The adapter converts each message with msgConverter and then calls methodName on
			// bizListener, so all three must be set before start.
			MessageListenerAdapter listener = new MessageListenerAdapter();
			listener.setMessageConverter(msgConverter);
			listener.setDelegate(bizListener);
			listener.setDefaultListenerMethod(methodName);//业务函数
			
			container = new SimpleMessageListenerContainer();
			container.setExceptionListener(this);
			
			// Connection and naming failures thrown by these lookups reach the catch blocks below.
			container.setConnectionFactory(mqClient.getConnectionFactory(brokeUrl,jndiConnectFactoryName));
			container.setDestination(mqClient.getDestination(brokeUrl, destionName,isTopic));

	        container.setMessageListener(listener);
	        container.start();
            log.info(new StringBuilder().append("component:")
								        .append(this.getDestionName())
								        .append( " has started...").toString());
		} 
		catch (CommunicationException e) {
			log.error("SpringMqComponent start CommunicationException");	
			// restartComponent runs on this thread, so start blocks and retries every 30 seconds
			// until the container comes up or another thread calls stop.
			restartComponent();
		} 
		catch (NoInitialContextException e) {
			log.error("SpringMqComponent start NoInitialContextException");	
			restartComponent();
		}
		catch (NamingException e) {
			log.error("SpringMqComponent start NamingException");	
			restartComponent();
		}
		catch (UncategorizedJmsException e) {
			log.error("SpringMqComponent start UncategorizedJmsException");	
			restartComponent();
		}
		catch (Exception e) {
			// Other failures get no retry; the half-built container is torn down so that a later
			// start call can try again.
			log.error("", e);
			
			if(container != null){
				if(container.isRunning()){
					container.shutdown();
				}
				container = null;
			}
		}
	}
	
	/**
	 * Set by stop and read by restartComponent after each wait, so a pending rebuild ends without
	 * creating a new container.
	 */
	private AtomicBoolean bStopFlag = new AtomicBoolean(false);;
	@Override
	public void stop() {
		// Set before the teardown so that a rebuild loop running in parallel sees it on its next
		// pass.
		bStopFlag.set(true);
		
		if (container != null) {
			container.stop();
			container.shutdown();
			
			container = null;
		}
	}



	@Override
	public void setBizListener(Object bizListener) {
		this.bizListener = bizListener;
	}

	@Override
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}



	@Override
	public void setMsgConverter(MessageConverter msgConverter) {
		this.msgConverter = msgConverter;
	}



	@Override
	public void send(final BytesMessage message) throws JMSException, NamingException {	
		// Each overload builds the template on first use. A null template means brokeUrl is blank
		// or no connection factory was found, and the message is dropped after logging.
		if (getJmsTemplate() == null) {
			log.error("The jmsTemplate is null.");
			return;
		}
		// convertAndSend passes the message through msgConverter and sends it to the template's
		// default destination.
		getJmsTemplate().convertAndSend(message);
		log.debug("Send by jmsTemplate success ...");
	}
	


	@Override
	public void send(final String message) throws JMSException, NamingException {	
		if (getJmsTemplate() == null) {
			log.error("The jmsTemplate is null.");
			return;
		}
		getJmsTemplate().convertAndSend(message);
	}
	
	@Override
	public void send(final Object object) throws JMSException, NamingException {
		if (getJmsTemplate() == null) {
			log.error("The jmsTemplate is null.");
			return;
		}
		getJmsTemplate().convertAndSend(object);
	}
	


	@Override
	public void send(final Serializable object)throws JMSException, NamingException {
		if (getJmsTemplate() == null) {
			log.error("The jmsTemplate is null.");
			return;
		}
		// Bypasses msgConverter and wraps the object in a JMS ObjectMessage, so receivers must be
		// able to deserialize its class.
		getJmsTemplate().send(new MessageCreator() {			
			public Message createMessage(Session session) throws JMSException {				
				return session.createObjectMessage(object);
			}
		});
	}

	@Override
	public void send(final byte[] bytes) throws JMSException, NamingException {
		if (getJmsTemplate() == null) {
			log.error("The jmsTemplate is null.");
			return;
		}
			
		// The raw bytes go out unchanged in a BytesMessage, skipping msgConverter.
		getJmsTemplate().send(new MessageCreator() {			
			public Message createMessage(Session session) throws JMSException {				
				BytesMessage bytesMessage = session.createBytesMessage();
				bytesMessage.writeBytes(bytes);
				return bytesMessage;
			}
		});
	}
	
	@Override
	public void send(final GeneratedMessage message,final HppConverter converter) throws JMSException, NamingException {
		jmsTemplate = getJmsTemplate();
		
		if (jmsTemplate == null) {
			log.error("The jmsTemplate is null.");
			return;
		}
		// Uses the supplied converter instead of msgConverter, so the frame carries that
		// converter's command value.
		jmsTemplate.send(new MessageCreator() {			
			public Message createMessage(Session session) throws JMSException {				
				return converter.toMessage(message, session);
			}
		});
		log.debug("Send by jmsTemplate success ...");
	}

	@Override
	public void sendClose() throws JMSException {
		// Dropping the reference makes the next send build a new template and caching factory.
		jmsTemplate = null;
	}

	/**
	 * True while a rebuild loop runs; restart checks it so that it does not launch a second loop.
	 */
	private AtomicBoolean bRestartIng = new AtomicBoolean(false);;
	@Override
	public synchronized  void restart() throws JMSException {
		//不在重建中时才启动重建
		if(bRestartIng.compareAndSet(false, true)){
			// A new single-thread executor is made for each accepted request, and only when
			// compareAndSet found no rebuild flagged.
			Executor executor = Executors.newSingleThreadExecutor();
			executor.execute(new Runnable() {
				@Override
				public void run() {
					restartComponent();
				}
			});
		}
	}
	
	private void restartComponent(){
		// Also set here because start calls this method directly and so bypasses restart's
		// compareAndSet.
		bRestartIng.set(true);
		boolean restartStatus = false;
		while(restartStatus == false){ //如果启动不成功，
			try {
				log.info(new StringBuilder().append("restart brokeUrl:")
											.append(brokeUrl)
											.append(" component:")
											.append(this.getDestionName())
											.toString());
				
				//等待时间间隔再重建
				Thread.sleep(30 * 1000);
				
				// Each pass waits 30 seconds first, then drops the template and the container so
				// both are rebuilt over fresh connections.
				if (jmsTemplate != null) {
					jmsTemplate = null;
				}

				if (container != null) {
					if(container.isRunning()){
						container.stop();
						container.shutdown();
					}
					container = null;
				}
				
				// Checked after the teardown, so a stop during the wait leaves nothing running.
				// For example, a stop at second 10 ends the loop at second 30 with container null.
				if(bStopFlag.get() == true){
					bRestartIng.set(false);
					return;
				}
				
				MessageListenerAdapter listener = new MessageListenerAdapter();
				listener.setMessageConverter(msgConverter);
				listener.setDelegate(bizListener);
				listener.setDefaultListenerMethod(methodName);//业务函数
				
				container = new SimpleMessageListenerContainer();
				container.setExceptionListener(this);
				container.setConnectionFactory(mqClient.getConnectionFactory(brokeUrl,jndiConnectFactoryName));
				container.setDestination(mqClient.getDestination(brokeUrl, destionName,isTopic));

				container.setMessageListener(listener);
				container.start();
	
				// Reached only if nothing above threw; any exception leaves restartStatus false,
				// and the loop waits and tries again.
				restartStatus = true;
				log.info(new StringBuilder().append("component ")
											.append(this.getDestionName())
											.append( " has restarted...")
											.toString());
			}
			catch (Exception e) 
			{			
				log.error("restart component exception");	
				if(container != null && container.isRunning()){
					container.shutdown();
					container = null;
				}
			}
			
		}
		bRestartIng.set(false);
	}


	public JmsTemplate getJmsTemplate() throws JMSException, NamingException {
		// Built lazily and then reused by every send until sendClose or a rebuild clears it.
		if (jmsTemplate == null) {
			log.debug(new StringBuilder().append("init jmsTemplate first... NotifyUrl:").append(brokeUrl).toString());
			
			if (StringUtils.isBlank(brokeUrl)) {
				log.error("The brokeUrl is null.");
				return null;
			}
			
	
			ConnectionFactory connectionFactory  = mqClient.getConnectionFactory(brokeUrl,jndiConnectFactoryName);
			if (connectionFactory == null) {
				log.error("The connectionFactory is null.");
				return null;
			}
			
			CachingConnectionFactory cachingConnectionFactory = new CachingConnectionFactory(connectionFactory);
			// The caching factory shares one connection, resets it after a connection exception
			// and caches at most one session.
			cachingConnectionFactory.setReconnectOnException(true);
			cachingConnectionFactory.setSessionCacheSize(1);
			jmsTemplate = new JmsTemplate(cachingConnectionFactory);

			jmsTemplate.setReceiveTimeout(RECEIVE_TIMEOUT);
			jmsTemplate.setTimeToLive(TIME_TO_LIVE);
			// Sends with no explicit destination go here, using the same brokeUrl, destionName and
			// topic flag as the listener.
			jmsTemplate.setDefaultDestination(mqClient.getDestination(brokeUrl, destionName,isTopic));
			jmsTemplate.setMessageConverter(msgConverter);
			// NON_PERSISTENT and TIME_TO_LIVE apply only because explicit QoS is switched on by
			// the next line.
			jmsTemplate.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
			jmsTemplate.setExplicitQosEnabled(true);
		}

		
		return jmsTemplate;
	}



	public String getBrokeUrl() {
		return brokeUrl;
	}

	@Override
	public void setBrokeUrl(String brokeUrl) {
		this.brokeUrl = brokeUrl;
	}

	public SimpleMessageListenerContainer getContainer() {
		return container;
	}

	public void setContainer(SimpleMessageListenerContainer container) {
		this.container = container;
	}

	public Object getBizListener() {
		return bizListener;
	}

	
	public String getDestionName() {
		return destionName;
	}

	public void setDestionName(String destionName) {
		this.destionName = destionName;
	}

	public String getJndiConnectFactoryName() {
		return jndiConnectFactoryName;
	}

	public void setJndiConnectFactoryName(String jndiConnectFactoryName) {
		this.jndiConnectFactoryName = jndiConnectFactoryName;
	}

	public boolean isTopic() {
		return isTopic;
	}

	public void setTopic(boolean isTopic) {
		this.isTopic = isTopic;
	}

	@Override
	public void onException(JMSException exception) {
		log.error("JMSException", exception);
	}

	public MqClient getMqClient() {
		// Recreated with the current mqType if it was cleared through setMqClient(null); start and
		// getJmsTemplate read the field directly instead.
		if( mqClient == null ){
			mqClient = new MqClient();
			mqClient.setMqType(mqType);
		}
		return mqClient;
	}

	public void setMqClient(MqClient mqClient) {
		this.mqClient = mqClient;
	}

	public String getMqType() {
		return mqType;
	}

	public void setMqType(String mqType) {
		this.mqType = mqType;
	}
}
