/*
 * Wraps one MINA IoSession as a connection whose id is the session id, forwarding address,
 * attribute and close calls straight to the session. write sends a message and blocks until the
 * next read completes or the timeout passes. writeNonBlocking stores a callback in a per-session
 * map kept as a session attribute and runs it when the next read completes. Both pair each write
 * with the following session read inside a lock on the session, so replies are matched to sends by
 * order, not by content.
 */
package com.gk.essh.util.network.socket.mina;

import com.gk.essh.util.network.IConnection;
import com.gk.essh.util.network.Request;
import com.gk.essh.util.network.callback.ICallBack;

import java.net.SocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.future.ReadFuture;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于MINA会话的连接, 连接ID即会话ID(编解码器和处理器按会话ID注册和查找)
 * 
 */
public class MinaNioConnection implements IConnection {

	private static final Logger log = LoggerFactory.getLogger(MinaNioConnection.class);

	/**
	 * 非阻塞写的回调在会话中的属性名, 值为Map&lt;String,ICallBack&gt;, MinaConnectionManager清理超时的回调
	 */
	public static final String CALLBACK_ATTR = "callback";

	/**
	 * Shared by all connections; supplies keys, starting at 1, for messages that are not Request
	 * objects.
	 */
	private static final AtomicLong sequence = new AtomicLong(0);

	private IoSession session;

	public MinaNioConnection(IoSession session) {
		this.session = session;
	}

	@Override
	public long getId() {
		return session.getId();
	}

	public IoSession getSession() {
		return session;
	}

	@Override
	public SocketAddress getLocalAddress() {
		return session.getLocalAddress();
	}

	@Override
	public SocketAddress getRemoteAddress() {
		return session.getRemoteAddress();
	}

	/**
	 * 阻塞写, 等待并返回对方的应答, 超时返回null
	 */
	@Override
	public Object write(Object message) {
		ReadFuture future;
		// Holding the session lock across write and read keeps another thread's write/read pair
		// from slipping between them, so the read future taken here belongs to this message's
		// reply. session.read() works only when the session config enables read operations.
		synchronized (session) {
			session.write(message);
			future = session.read();
		}
		// Waits, ignoring interrupts, for at most ICallBack.DEFAULT_TIMEOUT milliseconds and
		// returns null to the caller if no reply arrives.
		if (!future.awaitUninterruptibly(ICallBack.DEFAULT_TIMEOUT)) {
			log.warn("wait for response timeout, session:{}", session.getId());
			return null;
		}
		return future.getMessage();
	}

	/**
	 * 非阻塞写, 应答到达时调用回调; 回调登记在会话属性"callback"中, 超时未应答的由MinaConnectionManager清理
	 */
	@Override
	public void writeNonBlocking(Object message, ICallBack callBack) {
		// Request messages are keyed by their own id, so two pending Requests with the same id
		// share one entry and the later callback replaces the earlier one.
		final String key = message instanceof Request ? ((Request) message).getId() : String.valueOf(sequence
				.incrementAndGet());
		// The connection and registration time are stamped on the callback before it is stored, so
		// the cleanup of stale callbacks can judge its age.
		callBack.setConn(this);
		callBack.setRegistTime(System.currentTimeMillis());
		final Map<String, ICallBack> callBackMap = getCallBackMap();
		// Registered before writing, so that even a reply arriving at once finds the callback.
		callBackMap.put(key, callBack);
		synchronized (session) {
			session.write(message);
			session.read().addListener(new IoFutureListener<ReadFuture>() {
				@Override
				public void operationComplete(ReadFuture future) {
					// remove rather than get, so each callback fires at most once and leaves the
					// map. A null here means it was already taken out, for example by the timeout
					// cleanup.
					ICallBack cb = callBackMap.remove(key);
					if (cb == null) {
						log.warn("callback for key:{} has been cleaned", key);
						return;
					}
					// isRead is false when the future finished because the session closed or an
					// exception occurred; the callback is then dropped without being invoked.
					if (!future.isRead()) {
						log.warn("no response for key:{}, session closed or exception caught", key);
						return;
					}
					cb.invoke(future.getMessage());
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, ICallBack> getCallBackMap() {
		Map<String, ICallBack> callBackMap = (Map<String, ICallBack>) session.getAttribute(CALLBACK_ATTR);
		if (callBackMap == null) {
			// setAttributeIfAbsent followed by a re-read means threads racing here all end up with
			// the one map that was stored, never with separate maps.
			session.setAttributeIfAbsent(CALLBACK_ATTR, new ConcurrentHashMap<String, ICallBack>());
			callBackMap = (Map<String, ICallBack>) session.getAttribute(CALLBACK_ATTR);
		}
		return callBackMap;
	}

	@Override
	public Object getAttribute(Object key) {
		return session.getAttribute(key);
	}

	@Override
	public Object getAttribute(Object key, Object defaultValue) {
		return session.getAttribute(key, defaultValue);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return session.setAttribute(key, value);
	}

	@Override
	public Object removeAttribute(Object key) {
		return session.removeAttribute(key);
	}

	@Override
	public Set<Object> getAttributeKeys() {
		return session.getAttributeKeys();
	}

	@Override
	public void close(boolean immediately) {
		// closeNow drops queued writes, while closeOnFlush sends them before closing.
		if (immediately) {
			session.closeNow();
		} else {
			session.closeOnFlush();
		}
	}

	@Override
	public boolean isConnected() {
		return session.isConnected();
	}

	@Override
	public boolean isClosing() {
		return session.isClosing();
	}

}
