/*
 * Spring bean that owns one Scheduler and ties its life to the container. Spring calls
 * afterPropertiesSet to start the scheduler and destroy to stop it. addTask wraps an ITaskEntity
 * in a Task and passes it to the scheduler.
 */
package com.sys.core.scheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * 
 * 类名: SchedulerFactory</br>
 * 描述: 调度器工厂, 作为Spring的bean使用: 容器创建时启动调度器, 容器关闭时停止调度器,
 * 任务bean通过addTask加入
 */
public class SchedulerFactory implements InitializingBean, DisposableBean {

	private static final Logger LOG = LoggerFactory.getLogger(SchedulerFactory.class);

	private Scheduler scheduler = new Scheduler();

	public SchedulerFactory() {
	}

	/**
	 * 
	 * 方法名: addTask
	 * 描述: 加入一个任务
	 * 输入: @param taskEntity
	 * 输入: @throws InvalidPatternException 任务的调度表达式不合法
	 */
	public void addTask(ITaskEntity taskEntity) throws InvalidPatternException {
		// The Task constructor may throw InvalidPatternException for a bad pattern; in that case
		// nothing is added to the scheduler.
		Task task = new Task(taskEntity);
		scheduler.addTask(task);
		LOG.info("add task {}, scheduling pattern {}", task.getId(), task.getSchedulingPattern());
	}

	public Scheduler getScheduler() {
		return scheduler;
	}

	public void afterPropertiesSet() throws Exception {
		// Tasks added after this call are still picked up, because the scheduler reads its task
		// list again on every launch pass.
		scheduler.start();
	}

	public void destroy() throws Exception {
		scheduler.stop();
	}
}
