/*
 * Read view of a task's run state and history, plus a pattern setter, handed to entities that
 * implement TaskContextListener.
 */
package com.sys.core.scheduler;

public interface TaskContext {
	public long getReferenceTimeInMillis();
	
	public int getExecuteTimes();
	
	public long getLastFireTime();
	
	public long getLastPeriod();
	
	public boolean isLastSuccess();
	
	public Throwable getLastException();
	
	public boolean isRuning();
	
	public long getStart();
	
	public String getId();
	
	public ITaskEntity getTaskEntity();
	
	public void setSchedulingPattern(String schedulingPattern);
}
