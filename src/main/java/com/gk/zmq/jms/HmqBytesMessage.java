/*
 * JMS BytesMessage whose body is the raw byte array held by HmqMessage. Writes append to that
 * array, and reads copy out of it from a private cursor that reset rewinds, so writing does not
 * move the read position. Only whole byte-array reads and writes work. Every typed read or write
 * method throws UnsupportedOperationException.
 */
package com.gk.zmq.jms;

import java.util.Arrays;

import javax.jms.BytesMessage;
import javax.jms.JMSException;

/**
 * 字节消息，消息体即字节数组；只支持按字节读写
 * 
 */
public class HmqBytesMessage extends HmqMessage implements BytesMessage {

	/**
	 * 读取位置
	 */
	private int readIndex = 0;

	public HmqBytesMessage() {
	}

	public HmqBytesMessage(byte[] encodeMsgBytes) {
		super(encodeMsgBytes);
	}

	@Override
	public long getBodyLength() throws JMSException {
		// A message with no body reports length 0, so reads on it return -1.
		return getbMessage() == null ? 0 : getbMessage().length;
	}

	@Override
	public int readBytes(byte[] value) throws JMSException {
		// Requests up to the whole array; a shorter remaining body fills only the array's start.
		return readBytes(value, value.length);
	}

	@Override
	public int readBytes(byte[] value, int length) throws JMSException {
		// Example: a 10-byte body with readIndex 8 and length 5 copies 2 bytes and returns 2. The
		// next call finds left is 0 and returns -1.
		int left = (int) getBodyLength() - readIndex;
		if (left <= 0) {
			return -1;
		}
		int size = Math.min(length, left);
		// Bytes always land from index 0 of value, so length must not exceed value.length.
		System.arraycopy(getbMessage(), readIndex, value, 0, size);
		readIndex += size;
		return size;
	}

	@Override
	public void writeBytes(byte[] value) throws JMSException {
		writeBytes(value, 0, value.length);
	}

	@Override
	public void writeBytes(byte[] value, int offset, int length) throws JMSException {
		// Each write allocates a new body of the old length plus length and copies the old bytes
		// into it.
		byte[] body = getbMessage() == null ? new byte[0] : getbMessage();
		byte[] newBody = Arrays.copyOf(body, body.length + length);
		System.arraycopy(value, offset, newBody, body.length, length);
		// readIndex is left as is, so bytes appended after reading has started can still be read
		// by later readBytes calls.
		setbMessage(newBody);
	}

	@Override
	public void reset() throws JMSException {
		// Only the read cursor moves back; the body is kept, so the message can be read again from
		// the start.
		readIndex = 0;
	}

	@Override
	public boolean readBoolean() throws JMSException {
		// Typed reads and writes are not implemented; values have to be encoded into byte arrays
		// and passed through readBytes or writeBytes.
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public byte readByte() throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public int readUnsignedByte() throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public short readShort() throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public int readUnsignedShort() throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public char readChar() throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public int readInt() throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public long readLong() throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public float readFloat() throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public double readDouble() throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public String readUTF() throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public void writeBoolean(boolean value) throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public void writeByte(byte value) throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public void writeShort(short value) throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public void writeChar(char value) throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public void writeInt(int value) throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public void writeLong(long value) throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public void writeFloat(float value) throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public void writeDouble(double value) throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public void writeUTF(String value) throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}

	@Override
	public void writeObject(Object value) throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");//此方法不支持
	}
}
