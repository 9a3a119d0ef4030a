package com.tongtech.tmqi;

import org.apache.activemq.command.ActiveMQTopic;

/**
 * 东方通TongLinkQ主题的替身(stand-in)，没有任何仓库提供TongLinkQ客户端，交给ActiveMQ的主题。
 */
public class Topic extends ActiveMQTopic {

	private static final long serialVersionUID = 1L;

	public Topic(String name) {
		super(name);
	}
}
