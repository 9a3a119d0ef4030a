/*
 * Lists the scheduler status, task list and task count exposed for monitoring.
 */
package com.gk.essh.monitor.mbean.task;

import java.util.List;

public interface SchedulerManagerMXBean {
	
	public boolean isStart();
	
	public List<TaskInfo> getTasks();
	
	public int getTaskCount();
}
