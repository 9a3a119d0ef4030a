/*
 * Describes an outgoing request: a message, a timeout and an identifier.
 */
package com.gk.essh.util.network;

public interface Request {
	public long getTimeout();
	public void setTimeout(long timeout);
	public Object getMessage();
	public void setMessage(Object message);
	public String getId();
}
