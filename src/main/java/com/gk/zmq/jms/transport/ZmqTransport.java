/*
 * Runs on its own thread, moving byte frames between a send queue, a receive queue and a DEALER
 * socket connected to the broker. Other threads put frames into the send queue and take them from
 * the receive queue. The socket, context and timers are used only on the running thread. Each pass
 * flushes queued frames once the broker has confirmed READY and waits up to RECV_TIMEOUT for
 * incoming frames. It then checks the confirm deadline, the heartbeat timer and the liveness
 * limit, reconnecting when either deadline passes.
 */
package com.gk.zmq.jms.transport;

import com.gk.zmq.jms.WrapMessage;
import com.gk.zmq.jms.WrapType;
import com.gk.zmq.jms.ZmqConstants;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;
import org.zeromq.ZMQException;

/**
 * ZeroMQ传输，由线程池运行：在发送队列、接收队列与连接broker的DEALER socket之间搬运帧。
 * 连接后发送READY，收到broker的CONFIRM后才发送队列中的帧，READ_SEND_INTERVAL内未收到CONFIRM则重连再发READY；
 * 确认后按MQ_HEARTBEAT_INTERVAL发送心跳，连续MQ_HEARTBEAT_LIVENESS个心跳间隔收不到broker的任何帧则重连。
 * 握手与心跳帧不进入接收队列。
 * socket只在运行线程中使用，stop/disConnect只置停止标志。
 */
public class ZmqTransport implements Runnable {
	private final Logger log = LoggerFactory.getLogger(ZmqTransport.class);

	/**
	 * 接收等待时间(毫秒)，也是发送队列的检查间隔
	 */
	private static final int RECV_TIMEOUT = 10;

	private String brokeUrl;
	/**
	 * socket标识，broker据此区分连接
	 */
	private String identity;
	private final Queue<byte[]> sendMsgQueue = new ConcurrentLinkedQueue<byte[]>();
	private final BlockingQueue<byte[]> recvMsgQueue = new LinkedBlockingQueue<byte[]>();
	private volatile AtomicBoolean isStop = new AtomicBoolean(false);
	/**
	 * 是否已收到broker对READY的确认
	 */
	private volatile boolean readyConfirm = false;
	private final CountDownLatch closed = new CountDownLatch(1);
	private ZContext context;
	private ZMQ.Socket socket;
	private long lastRecvTime;
	private long readySendTime;
	private long heartbeatTime;

	@Override
	public void run() {
		context = new ZContext();
		try {
			connect();
			while (!isStop.get()) {
				byte[] sendMsg;
				// Frames stay queued while unconfirmed, so data offered before the handshake or
				// during a reconnect is sent after the next CONFIRM.
				while (readyConfirm && (sendMsg = sendMsgQueue.poll()) != null) {
					socket.send(sendMsg, 0);
				}
				// Blocks for at most RECV_TIMEOUT ms and returns null on timeout. The inner loop
				// then drains any remaining frames without waiting.
				byte[] recvMsg = socket.recv(0);
				while (recvMsg != null) {
					// Any frame, heartbeats and CONFIRM included, counts as broker activity for
					// the liveness check.
					lastRecvTime = System.currentTimeMillis();
					if (recvMsg[0] == WrapType.WRAP_CONIFIRM) {
						readyConfirm = true;
						heartbeatTime = lastRecvTime + ZmqConstants.MQ_HEARTBEAT_INTERVAL;
					} else if (recvMsg[0] != WrapType.WRAP_HB) {
						recvMsgQueue.add(recvMsg);
					}
					recvMsg = socket.recv(ZMQ.DONTWAIT);
				}
				long now = System.currentTimeMillis();
				if (!readyConfirm && now >= readySendTime) {
					log.warn("no confirm from broke " + brokeUrl + ", reconnect");
					context.destroySocket(socket);
					connect();
				}
				if (readyConfirm && now >= heartbeatTime) {
					sendWrap(WrapType.WRAP_HB);
					heartbeatTime = now + ZmqConstants.MQ_HEARTBEAT_INTERVAL;
				}
				// connect resets lastRecvTime, so after a reconnect a full liveness window must
				// pass before the next one.
				if (now - lastRecvTime > ZmqConstants.MQ_HEARTBEAT_INTERVAL * ZmqConstants.MQ_HEARTBEAT_LIVENESS) {
					log.warn("no frame from broke " + brokeUrl + ", reconnect");
					context.destroySocket(socket);
					connect();
				}
			}
		} catch (ZMQException e) {
			// A ZMQException leaves the loop for good; the finally block then tears everything
			// down.
			log.error("ZmqTransport " + brokeUrl + " error:", e);
		} finally {
			// Runs on every exit, so the context and its sockets are destroyed and disConnect's
			// wait is released.
			readyConfirm = false;
			context.destroy();
			closed.countDown();
		}
	}

	/**
	 * 连接broker并发送READY
	 */
	private void connect() {
		socket = context.createSocket(SocketType.DEALER);
		// A linger of 0 discards unsent frames when the socket is destroyed, so a reconnect does
		// not block on a broker that is gone.
		socket.setLinger(0);
		socket.setReceiveTimeOut(RECV_TIMEOUT);
		if (identity != null) {
			socket.setIdentity(identity.getBytes(ZMQ.CHARSET));
		}
		socket.connect(brokeUrl);
		// The handshake restarts with each new socket, so sending stays blocked until this
		// socket's CONFIRM arrives.
		readyConfirm = false;
		lastRecvTime = System.currentTimeMillis();
		sendWrap(WrapType.WRAP_READY);
		readySendTime = lastRecvTime + ZmqConstants.READ_SEND_INTERVAL;
	}

	/**
	 * 发送无消息体的框架帧(READY、心跳)
	 */
	private void sendWrap(byte wrapType) {
		WrapMessage wrapMessage = new WrapMessage();
		wrapMessage.setWrapType(wrapType);
		socket.send(wrapMessage.encodeMsgBytes(), 0);
	}

	/**
	 * 停止运行，运行线程随后关闭socket
	 */
	public void stop() {
		isStop.set(true);
	}

	/**
	 * 断开与broker的连接：停止运行并等待运行线程关闭socket
	 */
	public void disConnect() {
		isStop.set(true);
		try {
			// Waits at most one second; if the thread has not finished by then, this returns
			// anyway.
			closed.await(1, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public boolean isReadyConfirm() {
		return readyConfirm;
	}

	public void setBrokeUrl(String brokeUrl) {
		this.brokeUrl = brokeUrl;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public Queue<byte[]> getSendMsgQueue() {
		return sendMsgQueue;
	}

	public BlockingQueue<byte[]> getRecvMsgQueue() {
		return recvMsgQueue;
	}

	public AtomicBoolean getIsStop() {
		return isStop;
	}

	public void setIsStop(AtomicBoolean isStop) {
		// The loop reads this field on each pass, so a replacement flag takes effect at the next
		// check.
		this.isStop = isStop;
	}
}
