package com.sys.core.scheduler;

/**
 * 
 * 类名: ITaskEntity</br>
 * 描述: 定时任务实体, 由调度器按调度表达式在独立线程中调用run
 */
public interface ITaskEntity {

	/**
	 * 任务的唯一标识, 为空时由调度器生成
	 */
	public String getTaskId();

	public void setTaskId(String taskId);

	/**
	 * 调度表达式: 秒 分 时 日 月 周, 多个表达式以'|'分隔
	 */
	public String getSchedulingPattern();

	public void setSchedulingPattern(String schedulingPattern);

	/**
	 * 任务所要执行的代码
	 */
	public void run();
}
