/*
 * Named JMS destination. This base reports neither queue nor topic, and its string form is the
 * name, which is null when the no-argument constructor is used.
 */
package com.gk.zmq.jms;

import javax.jms.Destination;

/**
 * HMQ目的地，HmqQueue与HmqTopic的父类
 * 
 */
public class HmqDestination implements Destination {

	/**
	 * 目的地名称
	 */
	private String name;

	public HmqDestination() {
	}

	/**
	 * 
	 * @param name
	 *            目的地名称
	 */
	public HmqDestination(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * 是否队列
	 * 
	 * @return boolean
	 */
	public boolean isQueue() {
		return false;
	}

	/**
	 * 是否主题
	 * 
	 * @return boolean
	 */
	public boolean isTopic() {
		return false;
	}

	@Override
	public String toString() {
		return name;
	}
}
