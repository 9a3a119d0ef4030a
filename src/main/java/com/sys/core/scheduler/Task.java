/*
 * Wraps an ITaskEntity as a scheduled task and records its run history. The constructor makes sure
 * the entity has an id and parses its scheduling pattern. It then passes itself to the entity as a
 * TaskContext if the entity implements TaskContextListener. execute runs the entity only while the
 * volatile isRuning flag is clear, and counts each run. In a finally block it stores the fire
 * time, the duration and any thrown exception, which the TaskContext getters then report.
 */
package com.sys.core.scheduler;

import com.sys.core.util.StringUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * 类名: Task</br>
 * 描述: 使用TaskEntity来实现
 */
final class Task implements TaskContext {
	private ITaskEntity taskEntity;
	/**最后触发时间**/
	long lastFireTime;
	/**最后一次运行的耗时**/
	long lastFirePeriod;
	long currentFireTime;//当前触发时间
	private Throwable lastException;
	//是否正在运行
	private volatile boolean isRuning = false;
	//运行的次数
	private AtomicInteger count = new AtomicInteger();
	private SchedulingPattern pattern;
	/**运行的开始时间**/
	private long start;

	/**
	 * A null entity throws NullPointerException. A blank id is replaced with a generated one
	 * before anything reads it. A pattern that fails to parse aborts construction.
	 */
	public Task(ITaskEntity taskEntity) throws InvalidPatternException {
		if (taskEntity == null) {
			throw new NullPointerException("Can not input a null task entity!");
		}
		this.taskEntity = taskEntity;
		if (StringUtils.isBlank(taskEntity.getTaskId())) {
			taskEntity.setTaskId(GUIDGenerator.generate());
		}
		this.pattern = new SchedulingPattern(taskEntity.getSchedulingPattern());

		if (taskEntity instanceof TaskContextListener) {
			((TaskContextListener) taskEntity).setTaskContext(this);
		}
	}

	public SchedulingPattern getSchedulingPattern() {
		return pattern;
	}

	/**
	 * The entity is updated before the string is parsed. If parsing throws, the entity already
	 * holds the new string while the parsed pattern stays the old one.
	 */
	public void setSchedulingPattern(String schedulingPattern) {
		this.taskEntity.setSchedulingPattern(schedulingPattern);
		this.pattern = new SchedulingPattern(schedulingPattern);
	}
	
	public ITaskEntity getTaskEntity(){
		return this.taskEntity;
	}

	public long getStart() {
		return start;
	}

	public void execute() {
		if (!isRuning && taskEntity != null) {
			isRuning = true;
			count.incrementAndGet();
			start = System.currentTimeMillis();
			try {
				taskEntity.run();
				lastException = null;
			} catch (RuntimeException e) {
				lastException = e;
				throw e;
			} catch (Error e) {
				lastException = e;
				throw e;
			} finally {
				// currentFireTime is never written in this class, so lastFireTime takes whatever
				// value was last stored in that package-private field. start is reset to 0, so
				// getStart is nonzero only while a run is in progress.
				lastFireTime = currentFireTime;
				lastFirePeriod = System.currentTimeMillis() - start;
				isRuning = false;
				start = 0;
			}
		}
	}

	public String getId() {
		return this.taskEntity.getTaskId();
	}

	public boolean isRuning() {
		return isRuning;
	}

	public String toString(){
		StringBuffer b = new StringBuffer();
		b.append("Task[");
		b.append("taskEntity=");
		b.append(taskEntity);
		b.append("]");
		return b.toString();
	}

	public long getReferenceTimeInMillis() {
		return currentFireTime;
	}

	public int getExecuteTimes() {
		return count.get();
	}

	public long getLastFireTime() {
		return lastFireTime;
	}

	public long getLastPeriod() {
		return lastFirePeriod;
	}

	/**
	 * Also true before the first run, because lastException starts as null.
	 */
	public boolean isLastSuccess() {
		if (lastException == null) {
			return true;
		}
		return false;
	}

	public Throwable getLastException() {
		return lastException;
	}
}
