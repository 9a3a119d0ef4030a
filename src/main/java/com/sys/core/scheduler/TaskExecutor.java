/*
 * Runs one Task on its own named thread and reports back to the scheduler when it finishes. run
 * holds a private lock for the whole execution. join waits by contending for that lock until run
 * clears inThread.
 */
package com.sys.core.scheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 类名: TaskExecutor</br> 描述: 使用Runnable来实现,在独立线程中执行一个任务
 */
final class TaskExecutor implements Runnable {

	private static final Logger LOG = LoggerFactory.getLogger(TaskExecutor.class);

	/** 执行的任务 **/
	private Task task;
	private Scheduler scheduler;
	private String guid;

	private transient volatile Thread inThread;
	private Object lock = new Object();

	/**
	 * 
	 * 方法名: TaskExecutor
	 * 描述: 这里在内存中生成了一个guid唯一标识了该线程
	 * 输入: @param scheduler 输入: @param task
	 */
	TaskExecutor(Scheduler scheduler, Task task) {
		this.guid = GUIDGenerator.generate();
		this.scheduler = scheduler;
		this.task = task;
	}

	public String getGuid() {
		return guid;
	}

	public Task getTask() {
		return task;
	}
	
	/**
	 * Every Throwable is logged rather than propagated. The finally block deregisters this
	 * executor from the scheduler even when the task fails, and then clears inThread.
	 */
	public void run() {
		synchronized (lock) {
			inThread = Thread.currentThread();
			try {
				task.execute();
			} catch (Throwable e) {
				LOG.error("task error,task id=" + this.task.getId(), e);
			} finally {
				this.scheduler.removeExecutor(this);
				inThread = null;
			}
		}
	}

	public void start() {
		Thread t = new Thread(this);
		t.setName("[Task" + getGuid() + "]");
		t.start();
	}

	/**
	 * 
	 * 方法名: join
	 * 描述: 检测线程是否已经执行完毕
	 * 输入: @throws InterruptedException
	 */
	public void join() throws InterruptedException {
		// Returns at once if run has not yet set inThread. Otherwise each pass blocks on the lock
		// until run releases it.
		while (true) {
			if (inThread != null) {
				synchronized (lock) {
					// inThread未执行完毕,阻塞在这里等待执行完毕
					System.out.println();
				}
			} else {
				// 执行完毕则退出循环
				break;
			}
		}
	}
}
