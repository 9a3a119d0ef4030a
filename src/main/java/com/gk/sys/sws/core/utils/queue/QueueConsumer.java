/*
 * Runs one background thread that takes messages from the queue QueuesHolder holds under the
 * configured name and passes each to the subclass's processMessage. setQueueName must be called
 * before start, which runs after injection; stop interrupts the thread.
 */
package com.gk.sys.sws.core.utils.queue;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class QueueConsumer implements Runnable {
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	private String queueName;

	private BlockingQueue<?> queue;

	private ExecutorService executor;

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	@PostConstruct
	public void start() throws IOException, ClassNotFoundException {
		// With a blank name no queue or thread is created, so the consumer stays idle.
		if (StringUtils.isNotBlank(queueName)) {
			queue = QueuesHolder.getQueue(queueName);
			
			executor = Executors.newSingleThreadExecutor(new ThreadFactory(){
				@Override
				public Thread newThread(Runnable runable) {
					return new Thread(runable, "Queue Consumer-" + queueName);
				}
			});
			executor.execute(this);
		}
	}

	@PreDestroy
	public void stop() throws IOException {
		// executor is only created when a queue name was set
		if (executor != null) {
			executor.shutdownNow();
		}
	}

	@Override
	public void run() {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				// Blocks until a message arrives; the interrupt from shutdownNow ends the wait
				// with InterruptedException.
				Object message = queue.take();
				// 接收消息并处理
				processMessage(message);
			}
		} catch (InterruptedException e) {
			logger.debug("消费线程阻塞被中断");
		} finally {
			// Drops the queue reference and shuts the executor down however the loop ends,
			// including when processMessage throws.
			queue = null;
			executor.shutdownNow();
		}
	}

	public abstract void processMessage(Object message);

}
