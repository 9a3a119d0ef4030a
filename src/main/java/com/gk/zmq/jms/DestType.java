/*
 * Integer codes for the four destination kinds: queue, temporary queue, topic and temporary topic.
 */
package com.gk.zmq.jms;

public class DestType {
	/**
	 * Queue
	 */
	public static final int QUEUE = 0x01;
	/**
	 * 临时队列
	 */
	public static final int TEMP_QUEUE = 0x02;
	/**
	 * Topic
	 */
	public static final int TOPIC = 0x03;
	/*
	 * 临时主题
	 */
	public static final int TEMP_TOPIC = 0x04;

}
