/*
 * A JMSException subtype whose two constructors pass the reason and optional error code straight
 * to JMSException.
 */
package com.gk.zmq.jms;

import javax.jms.JMSException;

public class UnSupportOperationException extends JMSException {
	public UnSupportOperationException(String reason) {
		super(reason);
	}
	public UnSupportOperationException(String reason, String errorCode) {
		super(reason, errorCode);
	}
}
