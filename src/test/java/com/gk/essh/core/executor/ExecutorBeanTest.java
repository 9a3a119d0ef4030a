/*
 * Starts the Spring context from applicationContext.xml and hands one task to the executorBean,
 * waiting on a latch until it runs. It then checks that the task ran on a different thread and
 * that the shared ThreadExecutorService pool has the core size, maximum size and keep-alive
 * expected from [thread-config]. The context is closed in finally, even when an assertion fails.
 */
package com.gk.essh.core.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 程序的 executorBean 在 [thread-config] 配置的公共线程池中执行任务
 */
public class ExecutorBeanTest {

	@Test
	public void workRunsOnThePoolSizedByThreadConfig() throws Exception {
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("applicationContext.xml");
		try {
			Executor executor = ctx.getBean("executorBean", Executor.class);
			final CountDownLatch done = new CountDownLatch(1);
			final AtomicReference<Thread> worker = new AtomicReference<Thread>();
			executor.execute(new Runnable() {
				@Override
				public void run() {
					worker.set(Thread.currentThread());
					done.countDown();
				}
			});
			// The ten-second bound makes a task that never runs fail the test instead of hanging
			// it.
			assertTrue(done.await(10, TimeUnit.SECONDS));
			assertNotSame(Thread.currentThread(), worker.get());

			// If the static executor is not a ThreadPoolExecutor, the cast throws
			// ClassCastException and the test fails.
			ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadExecutorService.executor;
			assertEquals(30, pool.getMaximumPoolSize());
			assertEquals(10, pool.getCorePoolSize());
			assertEquals(300, pool.getKeepAliveTime(TimeUnit.SECONDS));
		} finally {
			ctx.close();
		}
	}

}
