package com.gk.essh.util.network;

import com.gk.essh.util.network.callback.ICallBack;

import java.net.SocketAddress;
import java.util.Set;

public interface IConnection {
	/**
	 * get the connection id
	 * @return
	 */
	public long getId();

	/**
	 * get the local address
	 * @return
	 */
	public SocketAddress getLocalAddress();

	/**
	 * get the remote address
	 * @return
	 */
	public SocketAddress getRemoteAddress();

	/**
	 * write message
	 * @param message
	 * @return
	 */
	public Object write(Object message);
	/**
	 * write message in non-blocking model
	 * @param message
	 */
	public void writeNonBlocking(Object message, ICallBack callBack);
	/**
	 * get attribute
	 * @param key
	 * @return
	 */
	public Object getAttribute(Object key);
	/**
	 * get attribute
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public Object getAttribute(Object key, Object defaultValue);
	/**
	 * set attribute
	 * @param key
	 * @param value
	 * @return
	 */
	public Object setAttribute(Object key, Object value);
	/**
	 * remove a attribute
	 * @param key
	 * @return
	 */
	public Object removeAttribute(Object key);
	/**
	 * get all attribute keys
	 * @return
	 */
	public Set<Object> getAttributeKeys();
	/**
	 * close the connection
	 * @param immediately if it closes immediately
	 */
	public void close(boolean immediately);

	/**
	 * check if the conn is connected.
	 * @return
	 */
	public boolean isConnected();

	/**
	 * check if the conn is in the closing.
	 * @return
	 */
	public boolean isClosing();
}
