package com.sys.core.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gk.essh.core.lock.ILock;
import com.gk.essh.core.lock.thread.ThreadLockBuilder;
import com.gk.essh.core.task.AbstractTaskEntity;
import com.gk.essh.core.task.LockableTaskEntity;

import java.lang.management.ManagementFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 程序的 applicationContext.xml 中的调度器: 任务bean随容器运行, 容器关闭后停止;
 * 加锁任务在锁被占用时不运行; JMX视图列出任务。最后一个测试关闭容器。
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SchedulerContextTest {

	/**
	 * The context is shared by all tests, and d_ closes it. Name-ascending order therefore has to
	 * keep d_ last; a test sorted after it would find no running context.
	 */
	private static ClassPathXmlApplicationContext context;

	public static class CountingTask extends AbstractTaskEntity {
		final AtomicInteger runs = new AtomicInteger();

		public void run() {
			runs.incrementAndGet();
		}
	}

	public static class CountingLockableTask extends LockableTaskEntity {
		final AtomicInteger runs = new AtomicInteger();

		public void doTask() {
			runs.incrementAndGet();
		}
	}

	@BeforeClass
	public static void startContext() {
		context = new ClassPathXmlApplicationContext("applicationContext.xml", "scheduler-test-tasks.xml");
	}

	@AfterClass
	public static void closeContext() {
		context.close();
	}

	/**
	 * Polls every 100 ms, up to 50 times (about 5 s), until runs exceeds above. On timeout it
	 * returns quietly, so the caller's assert reports the failure.
	 */
	private static void waitForRuns(AtomicInteger runs, int above) throws InterruptedException {
		for (int i = 0; i < 50 && runs.get() <= above; i++) {
			Thread.sleep(100);
		}
	}

	@Test
	public void a_taskRunsAfterContextStarts() throws Exception {
		CountingTask task = context.getBean("everySecondTask", CountingTask.class);
		// Waiting for more than one run shows the task fires repeatedly, not just once at
		// start-up.
		waitForRuns(task.runs, 1);
		assertTrue("task ran " + task.runs.get() + " times", task.runs.get() >= 2);
		assertEquals("everySecondTask", task.getTaskId());
	}

	@Test
	public void b_lockableTaskSkipsWhileLockHeld() throws Exception {
		CountingLockableTask task = context.getBean("lockableTask", CountingLockableTask.class);
		waitForRuns(task.runs, 0);
		assertTrue(task.runs.get() > 0);

		// The lock key matches the task's bean id, which is what makes the lockable task skip
		// while this lock is held.
		ILock lock = context.getBean("threadLockBuilder", ThreadLockBuilder.class).lock("lockableTask", 60);
		int held = task.runs.get();
		try {
			Thread.sleep(2500);
			assertEquals(held, task.runs.get());
		} finally {
			// Released in finally, so a failed assert does not leave the lock held while the later
			// tests run.
			lock.unLock();
		}
		waitForRuns(task.runs, held);
		assertTrue(task.runs.get() > held);
	}

	@Test
	public void c_jmxViewListsTasks() throws Exception {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("com.gk.essh:type=task,name=SchedulerManager");
		int count = context.getBean(SchedulerFactory.class).getScheduler().getTaskContexts().size();
		assertTrue(count >= 2);
		// count is boxed to Integer, so the TaskCount attribute must also be an Integer for
		// assertEquals to pass.
		assertEquals(count, server.getAttribute(name, "TaskCount"));
		assertEquals(Boolean.TRUE, server.getAttribute(name, "Start"));
		String pattern = null;
		for (CompositeData task : (CompositeData[]) server.getAttribute(name, "Tasks")) {
			if ("everySecondTask".equals(task.get("taskId"))) {
				pattern = (String) task.get("schedulingPattern");
			}
		}
		// pattern stays null if everySecondTask is missing from the Tasks array, so this also
		// fails in that case.
		assertEquals("* * * * * *", pattern);
	}

	@Test
	public void d_tasksStopWhenContextCloses() throws Exception {
		CountingTask task = context.getBean("everySecondTask", CountingTask.class);
		Scheduler scheduler = context.getBean(SchedulerFactory.class).getScheduler();
		context.close();
		assertFalse(scheduler.isStarted());
		int runs = task.runs.get();
		// 2.5 s spans at least two firings of the every-second task, so an unchanged count shows
		// it stopped.
		Thread.sleep(2500);
		assertEquals(runs, task.runs.get());
	}
}
