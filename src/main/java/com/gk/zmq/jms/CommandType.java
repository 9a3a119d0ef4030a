/*
 * Byte codes naming the command kinds exchanged in the messaging protocol: connect, create
 * destination, consumer and producer requests with their responses, message delivery, receiving
 * and acknowledgement. The request and response codes for each connect or create step are
 * consecutive, the request odd and the response even.
 */
package com.gk.zmq.jms;

/**
 * 定义命令类型交互
 */
public class CommandType {

	public static final byte UNKNOWN_CMD = 0;
	public static final byte PRODUCE_MESSAGE_CMD = 1;
	public static final byte DELIVER_MESSAGE_CMD = 2;
	public static final byte SEND_COMMAND = 0x0F;
	public static final byte RECEIVE_COMMAND = 0x10;
	public static final byte CONSUMER_RECV_COMMAND = 0x21;
	/**
	 * Declared as int because 0x100 (256) does not fit in a byte, unlike the other codes.
	 */
	public static final int HBTIMEOUT_CMD = 0x100;

	/**
	 * 连接请求
	 */
	public static final byte CONN_REQ = 0x41;
	/**
	 * 连接响应
	 */
	public static final byte CONN_RSP = 0x42;
	/**
	 * 创建目的地请求
	 */
	public static final byte CREATEDST_REQ = 0x43;
	/**
	 * 创建目的地响应
	 */
	public static final byte CREATEDST_RSP = 0x44;
	/**
	 * 创建消费者请求
	 */
	public static final byte CREATECONSUMER_REQ = 0x45;
	/**
	 * 创建消费者响应
	 */
	public static final byte CREATECONSUMER_RSP = 0x46;
	/**
	 * 创建生产者请求
	 */
	public static final byte CREATEPRODUCER_REQ = 0x47;
	/**
	 * 创建生产者响应
	 */
	public static final byte CREATEPRODUCER_RSP = 0x48;
	/**
	 * 消息异步请求
	 */
	public static final byte CONSUMERASYNCRECV = 0x09;

	/**
	 * 消息同步请求
	 */
	public static final byte CONSUMERSYNCRECV = 0x0A;
	/**
	 * 消息应答
	 */
	public static final byte ACKNOWLEDGE_COMMAND = 0x50;
}
