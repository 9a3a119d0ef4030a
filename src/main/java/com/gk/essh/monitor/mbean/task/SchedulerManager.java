/*
 * Exposes scheduler status and the task list for monitoring. The scheduler is taken from the
 * factory only inside setSchedulerFactory. Until that setter runs, the methods report an empty
 * list, false and 0.
 */
package com.gk.essh.monitor.mbean.task;

import com.sys.core.scheduler.Scheduler;
import com.sys.core.scheduler.SchedulerFactory;
import com.sys.core.scheduler.TaskContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class SchedulerManager implements SchedulerManagerMXBean{

    @Autowired(required = true)
	private SchedulerFactory schedulerFactory;
	private Scheduler scheduler;
	
	public List<TaskInfo> getTasks() {
		if (scheduler == null) {
			return Collections.emptyList();
		}
		
		List<TaskInfo> result = new ArrayList<TaskInfo>();
		// Wraps each TaskContext in a new TaskInfo view and builds a fresh list on every call.
		for (TaskContext context : scheduler.getTaskContexts()) {
			result.add(new TaskInfo(context));
		}
		
		return result;
	}

	public boolean isStart() {
		if (scheduler == null) {
			return false;
		}
		
		return scheduler.isStarted();
	}

	public void setSchedulerFactory(SchedulerFactory schedulerFactory) {
		this.schedulerFactory = schedulerFactory;
		// The scheduler is fetched once, here. Every later call uses this instance.
		scheduler=schedulerFactory.getScheduler();
	}

	@Override
	public int getTaskCount() {
		if (scheduler == null) {
			return 0;
		}
		// Counts the contexts directly instead of building TaskInfo objects.
		return scheduler.getTaskContexts().size();
	}
}
