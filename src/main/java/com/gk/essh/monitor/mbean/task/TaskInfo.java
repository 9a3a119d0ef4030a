/*
 * Presents one scheduled task's TaskContext as a monitoring view. Each getter reads the shared
 * context live. Zero millisecond timestamps become null dates, and the last exception becomes
 * stack-trace text. Only the scheduling pattern is written back.
 */
package com.gk.essh.monitor.mbean.task;

import com.sys.core.scheduler.TaskContext;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.apache.commons.io.IOUtils;

public class TaskInfo implements TaskInfoMBean{
	
	private TaskContext context;
	
	public TaskInfo(TaskContext context) {
		this.context = context;
	}
	
	public String getTaskId() {
		return context.getId();
	}
	
	public String getTaskClassName() {
		return context.getTaskEntity().getClass().getName();
	}
	
	public boolean isRunning() {
		return context.isRuning();
	}
	
	/**
	 * A time of 0 is treated as unset and reported as null instead of the 1970 epoch date.
	 */
	public Date getReferenceTimeInMillis() {
		long time = context.getReferenceTimeInMillis();
		if (time == 0) {
			return null;
		}
		
		return new Date(time);
	}
	
	public int getExecuteTimes() {
		return context.getExecuteTimes();
	}

	public Date getLastFireTime() {
		long time = context.getLastFireTime();
		if (time == 0) {
			return null;
		}
		
		return new Date(time);
	}

	public long getLastPeriod() {
		return context.getLastPeriod();
	}

	public boolean isLastSuccess() {
		return context.isLastSuccess();
	}

	public String getSchedulingPattern() {
		return context.getTaskEntity().getSchedulingPattern();
	}

	/**
	 * Returns an empty string rather than null when the last run raised nothing.
	 */
	public String getLastExceptionInfo() {
		Throwable ex = context.getLastException();
		if (ex == null) {
			return "";
		}
		
		StringWriter w = new StringWriter();
		PrintWriter pw = new PrintWriter(w);
		try {
			ex.printStackTrace(pw);
			
			// The trace text is taken before the finally block closes the writer.
			return w.toString();
		} finally {
			IOUtils.closeQuietly(pw);
		}
	}

	/**
	 * Writes to the same context object this view was built with.
	 */
	public void setSchedulingPattern(String schedulingPattern) {
		context.setSchedulingPattern(schedulingPattern);
	}
}
