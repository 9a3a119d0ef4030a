/*
 * Byte codes written as the first header byte of a WrapMessage frame; WRAP_CMD marks a frame whose
 * body is an encoded CommandMessage.
 */
package com.gk.zmq.jms;

//框架级别的命令类型
public class WrapType {
	public final static byte WRAP_UNKOW = 0x00;
	public final static byte WRAP_CMD = 0x01;
	public final static byte WRAP_HB = 0x10;
	public final static byte WRAP_ABORT = 0x11;
	public final static byte WRAP_EXCEPTION = 0x12;
	public final static byte WRAP_READY = 0x13;
	public final static byte WRAP_CONIFIRM = 0x14;
}
