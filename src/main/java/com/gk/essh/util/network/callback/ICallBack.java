/*
 * Contract for a handler whose invoke receives a message, carrying a timeout, registration time,
 * attachment and owning connection.
 */
package com.gk.essh.util.network.callback;

import com.gk.essh.util.network.IConnection;

public interface ICallBack {
	/**
	 * Default timeout, in the same unit as getTimeout.
	 */
	public long DEFAULT_TIMEOUT = 30000;

	public void invoke(Object message);

	public long getTimeout();

	public void setTimeout(long timeout);

	public long getRegistTime();

	public void setRegistTime(long registTime);

	public Object getAttachment();

	public void setAttachment(Object object);

	public IConnection getConn();

	public void setConn(IConnection conn);
}
