package com.tongtech.tmqi;

import org.apache.activemq.command.ActiveMQQueue;

/**
 * 东方通TongLinkQ队列的替身(stand-in)，没有任何仓库提供TongLinkQ客户端，交给ActiveMQ的队列。
 */
public class Queue extends ActiveMQQueue {

	private static final long serialVersionUID = 1L;

	public Queue(String name) {
		super(name);
	}
}
