/*
 * Implements a JMS ExceptionListener whose callback discards every exception it receives.
 */
package com.gk.zmq.jms;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;

public class HmqExceptionListener implements ExceptionListener{

	@Override
	public void onException(JMSException arg0) {
	}

}
