/*
 * Base for scheduled tasks declared as Spring beans. Spring injects the scheduler factory and
 * scheduling pattern, calls setBeanName, then calls afterPropertiesSet, which registers this
 * instance with the factory. The factory can later pass a TaskContext through setTaskContext, and
 * subclasses read it through getTaskContext. Subclasses supply the work in run.
 */
package com.gk.essh.core.task;

import com.sys.core.scheduler.SchedulerFactory;
import com.sys.core.scheduler.TaskContext;
import com.sys.core.scheduler.TaskContextListener;

import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.InitializingBean;

/**
 * 
 * @ClassName: AbstractTaskEntity
 * @Description:任务定时器的抽象封装类
 */
public abstract class AbstractTaskEntity implements TaskContextListener ,InitializingBean,BeanNameAware{
    private String schedulingPattern;
    
    private String taskId;
    
    private  SchedulerFactory  schedulerFactory;
	
	protected TaskContext context;
     
	public void afterPropertiesSet() throws Exception {
		// The factory must be injected before this call, or the call throws NullPointerException
		// and bean initialization fails.
		schedulerFactory.addTask(this);
		
	}
	
	public String getSchedulingPattern() {
		return schedulingPattern;
	}
	
	public void setSchedulingPattern(String schedulingPattern) {
		this.schedulingPattern = schedulingPattern;
	}
	
	/**
     * 任务所要执行的代码
     */
    public abstract void run();

	public void setBeanName(String beanId) {
		// Spring calls this after property injection, so a taskId configured as a bean property is
		// replaced by the bean name.
		this.taskId=beanId;
		
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setSchedulerFactory(SchedulerFactory schedulerFactory) {
		this.schedulerFactory = schedulerFactory;
	}

	public SchedulerFactory getSchedulerFactory() {
		return schedulerFactory;
	}

	
	public void setTaskContext(TaskContext context) {
		this.context=context;
		
	}
	
	protected TaskContext getTaskContext(){
		return this.context;
	}
	

	
}
