/*
 * JMS text message whose string is kept in the inherited byte payload: setText encodes into it and
 * getText decodes it back.
 */
package com.gk.zmq.jms;

import javax.jms.JMSException;
import javax.jms.TextMessage;

public class HmqTextMessage extends HmqMessage implements TextMessage{
	private String text;
	
	public HmqTextMessage() {
	}

	public HmqTextMessage(byte[] encodeMsgBytes) {
		super(encodeMsgBytes);
	}

	@Override
	public String getText() throws JMSException {
		// Decoded afresh on each call instead of returning the cached field.
		text = decodeString(getbMessage());
		return text;
	}

	@Override
	public void setText(String sText) throws JMSException {
		text = sText;
		setbMessage(encodeString(text));
	}
	
}
