/*
 * Holds a set of tasks and, once started, launches each task on its own TaskExecutor thread
 * whenever its pattern matches the time given to spawnLauncher, with at most one executor per task
 * at a time. start binds a new TimerDaemon to this scheduler, and stop interrupts that daemon,
 * waits for it, then waits for every executor still listed. The task list is copy-on-write, so
 * tasks can be added while a launch pass iterates it. The executor list is guarded by its own
 * monitor, and an executor must be removed through removeExecutor before its task can be launched
 * again.
 */
package com.sys.core.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 类名: Scheduler</br>
 * 描述: 调度器, 由定时线程{@link TimerDaemon}每秒调用一次spawnLauncher,
 * 对调度表达式匹配且未在运行的任务, 在独立线程{@link TaskExecutor}中执行
 */
public class Scheduler {

	private static final Logger LOG = LoggerFactory.getLogger(Scheduler.class);

	/**
	 * Fixed for the life of the object; it only tags the start and stop log lines and is exposed
	 * through getGuid.
	 */
	private String guid = GUIDGenerator.generate();
	/** 已加入的任务 **/
	private final List<Task> tasks = new CopyOnWriteArrayList<Task>();
	/** 正在执行的任务线程 **/
	private final List<TaskExecutor> executors = new ArrayList<TaskExecutor>();
	/** 定时线程 **/
	private TimerDaemon timer;
	/**
	 * Volatile so that isStarted can read it without taking lock; start and stop change it only
	 * while holding lock.
	 */
	private volatile boolean started = false;
	private final Object lock = new Object();

	/**
	 * 
	 * 方法名: getGuid
	 * 描述: 获取调度器的唯一标识
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * 
	 * 方法名: addTask
	 * 描述: 加入一个任务, 调度器启动前后都可以加入
	 */
	void addTask(Task task) {
		tasks.add(task);
	}

	/**
	 * 
	 * 方法名: getTaskContexts
	 * 描述: 获取所有任务的运行上下文
	 */
	public List<TaskContext> getTaskContexts() {
		// Copies the list, so callers may hold or change the result without affecting the
		// scheduled tasks; each Task is returned as its TaskContext.
		return new ArrayList<TaskContext>(tasks);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * 
	 * 方法名: start
	 * 描述: 启动定时线程
	 */
	public void start() {
		// The check and the set happen under one monitor, so concurrent start calls create at most
		// one TimerDaemon.
		synchronized (lock) {
			if (started) {
				return;
			}
			timer = new TimerDaemon(this);
			timer.start();
			started = true;
		}
		LOG.info("scheduler {} started", guid);
	}

	/**
	 * 
	 * 方法名: stop
	 * 描述: 停止定时线程, 并等待正在执行的任务结束
	 */
	public void stop() {
		TimerDaemon daemon;
		synchronized (lock) {
			if (!started) {
				return;
			}
			// The daemon is taken out under the lock but interrupted and joined outside it, so
			// start and stop callers are not blocked while stop waits.
			daemon = timer;
			timer = null;
			started = false;
		}
		daemon.interrupt();
		List<TaskExecutor> running;
		try {
			// The timer is joined before the executor snapshot is taken, so the snapshot is made
			// after the timer thread has ended.
			daemon.join();
			synchronized (executors) {
				// Copies the list under its monitor and joins outside it; removeExecutor needs
				// that same monitor, so joining while holding it would block the finishing
				// executors.
				running = new ArrayList<TaskExecutor>(executors);
			}
			for (TaskExecutor executor : running) {
				executor.join();
			}
		} catch (InterruptedException e) {
			LOG.warn("scheduler stop interrupted", e);
			// Restores the interrupt flag for the caller; executors not yet joined are left
			// running.
			Thread.currentThread().interrupt();
		}
		LOG.info("scheduler {} stopped", guid);
	}

	/**
	 * 
	 * 方法名: spawnLauncher
	 * 描述: 在定时线程中调用, 不阻塞: 对在该时间匹配且未在运行的任务, 记录触发时间并启动执行线程
	 * 输入: @param millis 调度时间
	 */
	void spawnLauncher(long millis) {
		for (Task task : tasks) {
			// Cheap filter done without the executor lock; the match uses the default time zone
			// through SchedulingPattern.match(long).
			if (task.isRuning() || !task.getSchedulingPattern().match(millis)) {
				continue;
			}
			synchronized (executors) {
				// Rechecked under the lock because an executor stays listed until removeExecutor
				// runs, so a task whose executor has not been removed yet is skipped on this tick.
				if (hasExecutor(task)) {
					continue;
				}
				// Set before start so the new thread sees the fire time, because Thread.start
				// makes earlier writes visible to the started thread.
				task.currentFireTime = millis;
				TaskExecutor executor = new TaskExecutor(this, task);
				executors.add(executor);
				executor.start();
			}
		}
	}

	/**
	 * 任务是否已有尚未结束的执行线程
	 */
	private boolean hasExecutor(Task task) {
		// Compares by identity, so two Task objects built from the same entity count as different
		// tasks.
		for (TaskExecutor executor : executors) {
			if (executor.getTask() == task) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * 方法名: removeExecutor
	 * 描述: 执行线程结束时移除
	 */
	void removeExecutor(TaskExecutor executor) {
		synchronized (executors) {
			executors.remove(executor);
		}
	}
}
