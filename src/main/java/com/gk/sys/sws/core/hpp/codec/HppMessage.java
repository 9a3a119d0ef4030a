/*
 * Holds one decoded frame: its header fields plus body bytes, written by the decoder to the next
 * filter and mapped to the encoder by the codec factory.
 */
package com.gk.sys.sws.core.hpp.codec;

import com.google.protobuf.ByteString;

//消息
public class HppMessage {
	/**
	 * REQUEST or RESPONSE, which the decoder derives from flag rather than reading from the wire.
	 */
	private int type;
	private int sequence;
	private int flag;
	private boolean compress;
	private short service;
	private int command;
	/**
	 * The body after any BZip2 expansion; it stays null when the frame's length field was 0.
	 */
	private ByteString protobuf;
	
    public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public boolean isCompress() {
		return compress;
	}

	public void setCompress(boolean compress) {
		this.compress = compress;
	}

	public short getService() {
		return service;
	}

	public void setService(short service) {
		this.service = service;
	}

	public int getCommand() {
		return command;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public ByteString getProtobuf() {
		return protobuf;
	}

	public void setProtobuf(ByteString protobuf) {
		this.protobuf = protobuf;
	}

	/**
	 * Lists only sequence, service and command, so logs omit the flag and body.
	 */
	@Override
	public String toString() {
		return  new StringBuilder("seq=")
		.append(this.sequence)
		.append(";s=")
		.append(this.service)
		.append(";c=")
		.append(this.command)
		.toString();
	}
}
