/*
 * Starts an HmqBroker once for the class and exercises the HMQ JMS client against it through one
 * shared connection and session. Tests cover queue delivery to receive and to a listener, text and
 * bytes bodies, a topic reaching two subscribers, a factory given its URL after construction, and
 * receives on an empty queue. Each test uses its own destination name, so leftover messages cannot
 * reach another test.
 */
package com.gk.zmq.jms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gk.zmq.broker.HmqBroker;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HMQ的JMS客户端经替身broker收发队列与主题消息
 */
public class HmqClientTest {

	private static HmqBroker broker;
	private static Connection connection;
	/** 一个连接的各会话共用out通道，每个连接只用一个会话 */
	private static Session session;

	@BeforeClass
	public static void connect() throws Exception {
		broker = new HmqBroker("127.0.0.1");
		broker.start();
		connection = new HmqConnectionFactory(broker.getBrokeUrl()).createConnection();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	@AfterClass
	public static void close() throws Exception {
		// Closed in reverse order of creation.
		session.close();
		connection.close();
		broker.stop();
	}

	private static String text(Message message) throws Exception {
		return ((TextMessage) message).getText();
	}

	@Test(timeout = 30000)
	public void queueTextAndBytesReachReceive() throws Exception {
		Queue queue = session.createQueue("hmq.test.receive");
		MessageProducer producer = session.createProducer(queue);
		MessageConsumer consumer = session.createConsumer(queue);
		producer.send(session.createTextMessage("hello hmq"));
		BytesMessage bytes = session.createBytesMessage();
		bytes.writeBytes(new byte[] { 1, 2, 3 });
		// Successive writeBytes calls append, giving the four-byte body 1, 2, 3, 4.
		bytes.writeBytes(new byte[] { 4 });
		producer.send(bytes);

		assertEquals("hello hmq", text(consumer.receive(10000)));
		BytesMessage received = (BytesMessage) consumer.receive(10000);
		// The array is sized from getBodyLength, so one readBytes fills it and returns 4; the next
		// read finds the body exhausted and returns -1.
		byte[] body = new byte[(int) received.getBodyLength()];
		assertEquals(4, received.readBytes(body));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, body);
		assertEquals(-1, received.readBytes(body));
	}

	/** 创建时即带监听的消费者要等到broker回应其创建请求(consumerId)后才能收到消息 */
	@Test(timeout = 30000)
	public void queueMessageReachesListener() throws Exception {
		final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
		Queue queue = session.createQueue("hmq.test.listener");
		// Built directly rather than through the session, so the listener is attached at creation.
		HmqMessageConsumer consumer = new HmqMessageConsumer(session, queue, new MessageListener() {
			public void onMessage(Message message) {
				received.add(message);
			}
		});
		session.createProducer(queue).send(session.createTextMessage("to listener"));
		// poll yields null after ten seconds with no message, which makes text throw and fails the
		// test.
		assertEquals("to listener", text(received.poll(10, TimeUnit.SECONDS)));
		consumer.close();
	}

	@Test(timeout = 30000)
	public void topicReachesTwoSubscribers() throws Exception {
		Topic topic = session.createTopic("hmq.test.topic");
		// Both subscribers exist before publishing, and each must get its own copy of the one
		// message.
		MessageConsumer first = session.createConsumer(topic);
		MessageConsumer second = session.createConsumer(topic);
		session.createProducer(topic).send(session.createTextMessage("news"));
		assertEquals("news", text(first.receive(10000)));
		assertEquals("news", text(second.receive(10000)));
	}

	/** 无参构造的工厂在setBrokeUrl后才联系broker，建立的连接可收发消息 */
	@Test(timeout = 30000)
	public void noArgFactoryConnectsAfterSetBrokeUrl() throws Exception {
		HmqConnectionFactory factory = new HmqConnectionFactory();
		factory.setBrokeUrl(broker.getBrokeUrl());
		Connection conn = factory.createConnection();
		// The new connection gets its own session, keeping one session per connection.
		Session own = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
		Queue queue = own.createQueue("hmq.test.noarg");
		MessageConsumer consumer = own.createConsumer(queue);
		own.createProducer(queue).send(own.createTextMessage("no-arg"));
		assertEquals("no-arg", text(consumer.receive(10000)));
		own.close();
		conn.close();
		// Closed after its connection.
		factory.close();
	}

	/** 空队列上receiveNoWait立即返回null，receive(200)按毫秒等待后返回null */
	@Test(timeout = 10000)
	public void emptyQueueReceiveNoWaitAndTimeoutReturnNull() throws Exception {
		MessageConsumer consumer = session.createConsumer(session.createQueue("hmq.test.empty"));
		assertNull(consumer.receiveNoWait());
		// receive(200) must return null after roughly 200 ms, well inside the 10 s test timeout;
		// receiveNoWait above must not block at all.
		assertNull(consumer.receive(200));
	}
}
