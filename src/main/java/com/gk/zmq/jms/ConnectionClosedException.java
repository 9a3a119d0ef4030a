/*
 * JMS IllegalStateException with a fixed message and the error code AlreadyClosed, for signalling
 * a closed connection.
 */
package com.gk.zmq.jms;

public class ConnectionClosedException extends javax.jms.IllegalStateException {

	private static final long serialVersionUID = -6707887085662303232L;

	public ConnectionClosedException() {
		super("The connection is already closed", "AlreadyClosed");
	}
}
