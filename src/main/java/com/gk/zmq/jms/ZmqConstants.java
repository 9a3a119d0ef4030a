/*
 * Shared numeric settings and one-byte or int codes used across the messaging layer. They cover
 * the heartbeat liveness count and intervals, queue versus topic destinations, control-frame and
 * normal message-frame flags, transport direction, text versus bytes message kinds, and
 * asynchronous versus synchronous consumer receiving.
 */
package com.gk.zmq.jms;

public class ZmqConstants {
	public final static int MQ_HEARTBEAT_LIVENESS = 3;
	public final static int MQ_HEARTBEAT_INTERVAL = 10000;
	public final static int READ_SEND_INTERVAL = 5000;

	public final static byte QUEUE_TYPE = 0x1;
	public final static byte TOPIC_TYPE = 0x2;

	// 控制帧类型，其他通信为消息帧类型
	public final static byte FLAG_CTRL_READY = 0x1;
	public final static byte FLAG_CTRL_CONFIRM = 0x2;
	public final static byte FLAG_CTRL_ABORT = 0x3;
	public final static byte FLAG_CTRL_HB = 0x4;
	public final static byte FLAG_CTRL_URL = 0x5;
	public final static byte FLAG_CTRL_ASK = 0x6;

	// 消息帧类型
	public final static byte FLAG_MSG_NORMAL = 0x10;

	// 传输类型
	public final static int TRANSPORT_TYPE_IN = 0x1;
	public final static int TRANSPORT_TYPE_OUT = 0x2;

	public final static byte TEXTMESSAGE_TYPE = 0x1;
	public final static byte BYTEMESSAGE_TYPE = 0x2;

	public final static byte CONSUMER_RECV_TYPE_ASYNC = 0x0;
	public final static byte CONSUMER_RECV_TYPE_SYNC = 0x1;

}
