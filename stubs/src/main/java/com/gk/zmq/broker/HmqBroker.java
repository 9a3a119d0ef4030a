package com.gk.zmq.broker;

import com.gk.zmq.jms.ByteUtil;
import com.gk.zmq.jms.CommandType;
import com.gk.zmq.jms.DestType;
import com.gk.zmq.jms.JmsMessage;
import com.gk.zmq.jms.WrapType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

/**
 * HMQ broker的替身(stand-in)。HMQ broker是本产品自己的服务端，无法获得；此类用JeroMQ在给定地址(127.0.0.1)上
 * 实现com.gk.zmq.jms客户端收发的帧(WrapMessage：1字节类型 + 4字节长度 + 体；CommandMessage：1字节命令 + 4字节长度 + 体)：
 * 控制端口：CONN_REQ 回 CONN_RSP seq#0#connId#inPort#outPort#，CREATEDST_REQ(seq#name#type#) 回 CREATEDST_RSP seq#0#；
 * in端口(标识为connId)：CREATEPRODUCER_REQ 回 CREATEPRODUCER_RSP seq#0#producerId#，PRODUCE 携带JmsMessage；
 * out端口(标识为connId)：CREATECONSUMER_REQ(seq#name#) 回 CREATECONSUMER_RSP seq#0#consumerId#，
 * CONSUMER_RECV(consumerId#name#recvType#，0为监听、1为取一条)，DELIVER 携带JmsMessage(预留区写入8字节consumerId与16字节应答键)，
 * ACKNOWLEDGE(consumerId#name#ackKey#)。队列的消息交给一个消费者(轮流)，主题的消息交给每个订阅者；
 * READY回CONFIRM，心跳回心跳。
 */
public class HmqBroker implements Runnable {
	private static final Logger log = LoggerFactory.getLogger(HmqBroker.class);

	/**
	 * JmsMessage末尾的预留区长度
	 */
	private static final int RESERVED_SIZE = 48;

	private final String host;
	private ZContext context;
	private ZMQ.Socket ctrlSocket;
	private ZMQ.Socket inSocket;
	private ZMQ.Socket outSocket;
	private int port;
	private int inPort;
	private int outPort;
	private Thread thread;
	private volatile boolean running;

	private final Map<String, Integer> destTypes = new HashMap<String, Integer>();
	private final Map<String, Consumer> consumers = new LinkedHashMap<String, Consumer>();
	private final Map<String, LinkedList<byte[]>> queueMessages = new HashMap<String, LinkedList<byte[]>>();
	private final Map<String, byte[]> unacked = new HashMap<String, byte[]>();
	private int connSeq;
	private int producerSeq;
	private int consumerSeq;
	private long ackSeq;
	private int roundRobin;

	/**
	 * 消费者：所在连接的标识、目的地、监听或待取条数，主题订阅者自己的待投递消息
	 */
	private static class Consumer {
		private String id;
		private byte[] identity;
		private String destName;
		private boolean listening;
		private int credit;
		private LinkedList<byte[]> messages = new LinkedList<byte[]>();
	}

	public HmqBroker(String host) {
		this.host = host;
	}

	/**
	 * 在随机端口上绑定控制、in、out三个ROUTER socket并启动
	 * 
	 * @return 控制端口
	 */
	public int start() {
		context = new ZContext();
		ctrlSocket = context.createSocket(SocketType.ROUTER);
		inSocket = context.createSocket(SocketType.ROUTER);
		outSocket = context.createSocket(SocketType.ROUTER);
		port = ctrlSocket.bindToRandomPort("tcp://" + host);
		inPort = inSocket.bindToRandomPort("tcp://" + host);
		outPort = outSocket.bindToRandomPort("tcp://" + host);
		running = true;
		thread = new Thread(this, "hmq-broker-" + port);
		thread.setDaemon(true);
		thread.start();
		return port;
	}

	public void stop() throws InterruptedException {
		running = false;
		thread.join();
	}

	public String getBrokeUrl() {
		return "tcp://" + host + ":" + port;
	}

	@Override
	public void run() {
		ZMQ.Socket[] sockets = { ctrlSocket, inSocket, outSocket };
		ZMQ.Poller poller = context.createPoller(sockets.length);
		for (ZMQ.Socket socket : sockets) {
			poller.register(socket, ZMQ.Poller.POLLIN);
		}
		try {
			while (running) {
				if (poller.poll(100) <= 0) {
					continue;
				}
				for (int i = 0; i < sockets.length; i++) {
					byte[] identity;
					while (poller.pollin(i) && (identity = sockets[i].recv(ZMQ.DONTWAIT)) != null) {
						handle(sockets[i], identity, sockets[i].recv(0));
					}
				}
			}
		} catch (RuntimeException e) {
			log.error("hmq broker error:", e);
		} finally {
			poller.close();
			context.destroy();
		}
	}

	private void handle(ZMQ.Socket socket, byte[] identity, byte[] frame) {
		if (frame[0] == WrapType.WRAP_READY) {
			send(socket, identity, frame(WrapType.WRAP_CONIFIRM, new byte[0]));
			return;
		}
		if (frame[0] == WrapType.WRAP_HB) {
			send(socket, identity, frame(WrapType.WRAP_HB, new byte[0]));
			return;
		}
		if (frame[0] != WrapType.WRAP_CMD) {
			return;
		}
		byte command = frame[5];
		byte[] body = Arrays.copyOfRange(frame, 10, frame.length);
		if (command == CommandType.PRODUCE_MESSAGE_CMD) {
			produce(body);
			return;
		}
		String[] args = new String(body, ZMQ.CHARSET).split("#");
		switch (command) {
		case CommandType.CONN_REQ:
			reply(socket, identity, CommandType.CONN_RSP, args[0] + "#0#conn" + (++connSeq) + "#" + inPort + "#" + outPort + "#");
			break;
		case CommandType.CREATEDST_REQ:
			destTypes.put(args[1], Integer.valueOf(args[2]));
			reply(socket, identity, CommandType.CREATEDST_RSP, args[0] + "#0#");
			break;
		case CommandType.CREATEPRODUCER_REQ:
			reply(socket, identity, CommandType.CREATEPRODUCER_RSP, args[0] + "#0#" + (++producerSeq) + "#");
			break;
		case CommandType.CREATECONSUMER_REQ:
			Consumer consumer = new Consumer();
			consumer.id = String.format("%08d", ++consumerSeq);
			consumer.identity = identity;
			consumer.destName = args[1];
			consumers.put(consumer.id, consumer);
			reply(socket, identity, CommandType.CREATECONSUMER_RSP, args[0] + "#0#" + consumer.id + "#");
			break;
		case CommandType.CONSUMER_RECV_COMMAND:
			Consumer receiver = consumers.get(args[0]);
			if (receiver != null) {
				if ("0".equals(args[2])) {
					receiver.listening = true;
				} else {
					receiver.credit++;
				}
				dispatch(receiver.destName);
			}
			break;
		case CommandType.ACKNOWLEDGE_COMMAND:
			unacked.remove(args[2]);
			break;
		default:
			log.warn("unknown command:" + command);
		}
	}

	/**
	 * 收到生产的消息：队列放入队列的待投递消息，主题放入每个订阅者的待投递消息
	 */
	private void produce(byte[] jms) {
		JmsMessage jmsMessage = new JmsMessage();
		jmsMessage.decodeMsgBytes(jms);
		String destName = jmsMessage.getJmsDestination();
		if (isTopic(destName)) {
			for (Consumer consumer : consumers.values()) {
				if (consumer.destName.equals(destName)) {
					consumer.messages.add(jms);
				}
			}
		} else {
			queueMessages(destName).add(jms);
		}
		dispatch(destName);
	}

	private void dispatch(String destName) {
		List<Consumer> destConsumers = new ArrayList<Consumer>();
		for (Consumer consumer : consumers.values()) {
			if (consumer.destName.equals(destName)) {
				destConsumers.add(consumer);
			}
		}
		if (isTopic(destName)) {
			for (Consumer consumer : destConsumers) {
				while (isReady(consumer) && !consumer.messages.isEmpty()) {
					deliver(consumer, consumer.messages.poll());
				}
			}
			return;
		}
		LinkedList<byte[]> messages = queueMessages(destName);
		while (!messages.isEmpty()) {
			Consumer next = null;
			for (int i = 0; i < destConsumers.size() && next == null; i++) {
				Consumer consumer = destConsumers.get((roundRobin + i) % destConsumers.size());
				if (isReady(consumer)) {
					next = consumer;
					roundRobin += i + 1;
				}
			}
			if (next == null) {
				return;
			}
			deliver(next, messages.poll());
		}
	}

	private void deliver(Consumer consumer, byte[] jms) {
		if (!consumer.listening) {
			consumer.credit--;
		}
		byte[] delivered = jms.clone();
		String ackKey = String.format("%016d", ++ackSeq);
		System.arraycopy(consumer.id.getBytes(ZMQ.CHARSET), 0, delivered, delivered.length - RESERVED_SIZE, 8);
		System.arraycopy(ackKey.getBytes(ZMQ.CHARSET), 0, delivered, delivered.length - RESERVED_SIZE + 8, 16);
		unacked.put(ackKey, delivered);
		send(outSocket, consumer.identity, frame(WrapType.WRAP_CMD, frame(CommandType.DELIVER_MESSAGE_CMD, delivered)));
	}

	private boolean isReady(Consumer consumer) {
		return consumer.listening || consumer.credit > 0;
	}

	private boolean isTopic(String destName) {
		Integer type = destTypes.get(destName);
		return type != null && type.intValue() == DestType.TOPIC;
	}

	private LinkedList<byte[]> queueMessages(String destName) {
		LinkedList<byte[]> messages = queueMessages.get(destName);
		if (messages == null) {
			messages = new LinkedList<byte[]>();
			queueMessages.put(destName, messages);
		}
		return messages;
	}

	private void reply(ZMQ.Socket socket, byte[] identity, byte command, String url) {
		send(socket, identity, frame(WrapType.WRAP_CMD, frame(command, url.getBytes(ZMQ.CHARSET))));
	}

	private void send(ZMQ.Socket socket, byte[] identity, byte[] data) {
		socket.sendMore(identity);
		socket.send(data, 0);
	}

	/**
	 * 1字节类型 + 4字节长度 + 体，WrapMessage与CommandMessage同此格式
	 */
	private static byte[] frame(byte type, byte[] body) {
		byte[] b = new byte[5 + body.length];
		b[0] = type;
		System.arraycopy(ByteUtil.intToByteArray(body.length), 0, b, 1, 4);
		System.arraycopy(body, 0, b, 5, body.length);
		return b;
	}
}
