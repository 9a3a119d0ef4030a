/*
 * Keeps one shared set of named blocking queues, creating each queue on first request and
 * returning that same instance to every later caller.
 */
package com.gk.sys.sws.core.utils.queue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 消息队列
 */
public class QueuesHolder {

	private static ConcurrentMap<String, BlockingQueue<?>> queueMap = new ConcurrentHashMap<String, BlockingQueue<?>>();
	
	
	private static int queueSize = Integer.MAX_VALUE;
	
	public static BlockingQueue<?> getQueue(String queueName){
		BlockingQueue<?> queue = queueMap.get(queueName);
		if(null == queue) {
			BlockingQueue<?> newQueue = new LinkedBlockingQueue<Object>(queueSize);
			// If two threads both miss at the lookup above, putIfAbsent stores only one queue. The
			// losing thread drops its own queue and uses the stored one.
			queue = queueMap.putIfAbsent(queueName, newQueue);
			if(null == queue) {
				queue = newQueue;
			}
		}
		return queue;
	}
}
