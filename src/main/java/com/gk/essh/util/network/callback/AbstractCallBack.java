/*
 * Base ICallBack that stores the registration time, timeout and connection in plain fields and
 * leaves invoke to subclasses.
 */
package com.gk.essh.util.network.callback;

import com.gk.essh.util.network.IConnection;

public abstract class AbstractCallBack implements ICallBack {

	/**
	 * Stays zero until setRegistTime is called.
	 */
	private long registTime = 0;
	/**
	 * Starts at ICallBack.DEFAULT_TIMEOUT (30000) until setTimeout changes it.
	 */
	private long timeout = DEFAULT_TIMEOUT;

	private IConnection conn;

	@Override
	public long getRegistTime() {
		return registTime;
	}

	@Override
	public long getTimeout() {
		return timeout;
	}

	@Override
	public void setRegistTime(long registTime) {
		this.registTime = registTime;
	}

	@Override
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/* (non-Javadoc)
	 * @see com.gk.essh.util.network.callback.ICallBack#getAttachment()
	 */
	@Override
	public Object getAttachment() {
		// Attachments are not kept: this getter always returns null, and setAttachment ignores its
		// argument.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.gk.essh.util.network.callback.ICallBack#setAttachment(java.lang.Object)
	 */
	@Override
	public void setAttachment(Object object) {
	}

	/* (non-Javadoc)
	 * @see com.gk.essh.util.network.callback.ICallBack#getConn()
	 */
	@Override
	public IConnection getConn() {
		return this.conn;
	}

	/* (non-Javadoc)
	 * @see com.gk.essh.util.network.callback.ICallBack#setConn(com.gk.essh.util.network.IConnection)
	 */
	@Override
	public void setConn(IConnection conn) {
		this.conn = conn;
	}

}
