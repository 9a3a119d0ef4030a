/*
 * Builds byte frames made of one type byte, a four-byte body length and the body bytes, and parses
 * such frames back into the same fields. For command frames, convertCommmandMessageToBody must run
 * before encodeMsgBytes so the body holds the encoded CommandMessage. On the receiving side,
 * getCommandMessage decodes the stored body into the held CommandMessage on every call. The
 * convert methods then turn either the whole encoded frame or the decoded command's JMS body into
 * message objects.
 */
package com.gk.zmq.jms;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Describe 框架级消息结构体：1字节 wrapType（见 WrapType）+ 4字节消息体长度 + message body
 **/
public class WrapMessage {
	private final Logger log = LoggerFactory.getLogger(WrapMessage.class);
	private final static int DEFAULT_MSG_HEAD_SIZE = 5;
	private byte wrapType;
	private int wrapMsgBodySize = 0;;
	private byte[] wrapMessageBody = null;
	/**
	 * The same instance is reused, and each getCommandMessage call decodes the current body into
	 * it.
	 */
	private CommandMessage commandMessage = new CommandMessage();

	public CommandMessage getCommandMessage() {
		commandMessage.decodeMsgBytes(this.wrapMessageBody);
		return commandMessage;
	}

	public void setCommandMessage(CommandMessage commandMessage) {
		this.commandMessage = commandMessage;
	}

	/**
	 * WrapMessage protocol, jms protocol , msg byte
	 */
	public byte[] encodeMsgBytes() {
		if (this.wrapMessageBody == null) {
			this.wrapMsgBodySize = 0;
		} else {
			this.wrapMsgBodySize = this.wrapMessageBody.length;
		}
		// 消息实体
		byte[] b = new byte[1 + 4 + this.wrapMsgBodySize];
		// 第一部分 : 1字节的消息类型
		byte[] tmp = new byte[1];
		tmp[0] = this.wrapType;
		System.arraycopy(tmp, 0, b, 0, 1);
		// 第二部分 ： 消息体大小
		byte[] bmsgBodySize = ByteUtil.intToByteArray(this.wrapMsgBodySize);
		System.arraycopy(bmsgBodySize, 0, b, 1, 4);
		// 拷贝第三部分： 消息内容
		if (this.wrapMsgBodySize > 0) {
			System.arraycopy(this.wrapMessageBody, 0, b, 5, this.wrapMsgBodySize);
		}
		return b;
	}

	/**
	 * WrapMessage protocol, jms protocol , msg byte
	 * 
	 * @param msgByte
	 */
	public void decodeMsgBytes(byte[] msgByte) {
		if (msgByte != null) {
			// The body size comes from the received array length, not the length field, so a
			// 12-byte array gives 7. An array shorter than 5 bytes makes the copies below throw
			// IndexOutOfBoundsException.
			this.wrapMsgBodySize = msgByte.length - 5;
			// 第一个字节 类型
			byte[] tmp = new byte[1];
			System.arraycopy(msgByte, 0, tmp, 0, 1);
			this.wrapType = tmp[0];
			// 第二部分4个字节 消息体大小
			byte[] bmsgBodySizeArray = new byte[4];
			System.arraycopy(msgByte, 1, bmsgBodySizeArray, 0, 4);
			int decodeMsgBodySize = ByteUtil.byteArrayToInt(bmsgBodySizeArray);
			// A mismatch is only logged, and decoding still uses the size taken from the array
			// length.
			if (this.wrapMsgBodySize != decodeMsgBodySize) {
				log.error("The messageBodySize is not same,actual recerive size:" + this.wrapMsgBodySize
						+ ";decode msg ,the msg size:" + decodeMsgBodySize);
			}
			// 拷贝第三部分： 消息内容
			if (this.wrapMsgBodySize > 0) {
				byte[] bMsgBody = new byte[this.wrapMsgBodySize];
				System.arraycopy(msgByte, 5, bMsgBody, 0, this.wrapMsgBodySize);
				this.wrapMessageBody = bMsgBody;
			}
		}
	}

	public void convertCommmandMessageToBody() {
		// Only WRAP_CMD frames take a command body; any other type is logged and the body is left
		// unchanged.
		if (this.wrapType != WrapType.WRAP_CMD) {
			log.error("This is not a commandMessage,please check the wraptype,the current wraptype is :"
					+ this.wrapType);
			return;
		}
		if (this.commandMessage != null) {
			byte[] b = this.commandMessage.encodeMsgBytes();
			// A null or empty encoding sets the size to 0, but the body field is still replaced
			// with that result.
			if (b != null && b.length > 0) {
				this.wrapMsgBodySize = b.length;
			} else {
				this.wrapMsgBodySize = 0;
			}
			this.wrapMessageBody = b;
		}
	}

	public byte getWrapType() {
		return wrapType;
	}

	public void setWrapType(byte wrapType) {
		this.wrapType = wrapType;
	}

	public int getWrapMsgBodySize() {
		return wrapMsgBodySize;
	}

	public void setWrapMsgBodySize(int wrapMsgBodySize) {
		this.wrapMsgBodySize = wrapMsgBodySize;
	}

	public byte[] getWrapMessageBody() {
		return wrapMessageBody;
	}

	public void setWrapMessageBody(byte[] wrapMessageBody) {
		this.wrapMessageBody = wrapMessageBody;
	}

	public HmqMessage convertMessage() {
		// Wraps the whole encoded frame, including its 5-byte header, rather than only the body.
		HmqMessage hmqMessage = new HmqMessage(encodeMsgBytes());
		return hmqMessage;
	}

	public HmqTextMessage convertTextMessage() {
		// Decodes the body as a command first, so this needs a body holding an encoded
		// CommandMessage.
		HmqTextMessage hmqMessage = new HmqTextMessage(getCommandMessage().getJmsMessage().getMsgBody());
		return hmqMessage;
	}

	public HmqBytesMessage convertBytesMessage() {
		HmqBytesMessage hmqMessage = new HmqBytesMessage(getCommandMessage().getJmsMessage().getMsgBody());
		return hmqMessage;
	}

}
