/*
 * Checks the named in-process queues: a QueueConsumer bean with queueName set starts consuming
 * once its @PostConstruct method runs, and objects put on that queue reach processMessage.
 */
package com.gk.sys.sws.core.utils.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.context.support.GenericApplicationContext;

/**
 * 具名进程内队列: 消费者bean由 @PostConstruct 启动消费线程
 */
public class QueueConsumerTest {

	/**
	 * Collects each consumed message in its own queue so the test thread can wait for it.
	 */
	public static class Collector extends QueueConsumer {
		final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();

		@Override
		public void processMessage(Object message) {
			received.add(message);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void consumerBeanReceivesWhatIsPutOnItsQueue() throws Exception {
		GenericApplicationContext context = new GenericApplicationContext();
		// Registers the annotation processors so @PostConstruct runs when the context refreshes;
		// without them the consumer would never start.
		AnnotationConfigUtils.registerAnnotationConfigProcessors(context);
		context.registerBeanDefinition("collector", BeanDefinitionBuilder.genericBeanDefinition(Collector.class)
				.addPropertyValue("queueName", "sws-test-queue").getBeanDefinition());
		context.refresh();
		try {
			// QueuesHolder returns the same instance for the same name, so the test puts on the
			// queue the bean consumes.
			BlockingQueue<Object> queue = (BlockingQueue<Object>) QueuesHolder.getQueue("sws-test-queue");
			assertSame(queue, QueuesHolder.getQueue("sws-test-queue"));
			queue.put("first");
			queue.put(2);
			Collector collector = context.getBean(Collector.class);
			assertEquals("first", collector.received.poll(10, TimeUnit.SECONDS));
			// Messages are consumed in put order; 2 autoboxes to Integer and equals the consumed
			// value.
			assertEquals(2, collector.received.poll(10, TimeUnit.SECONDS));
		} finally {
			// Closing the context in finally shuts the bean down even when an assertion fails.
			context.close();
		}
	}
}
