package com.gk.essh.monitor.mbean.task;

import java.util.Date;

public interface TaskInfoMBean {
	/**
	 * @return the taskId
	 */
	public abstract String getTaskId();

	/**
	 * @return the taskClassName
	 */
	public abstract String getTaskClassName();

	public abstract boolean isRunning();

	/**
	 * @return the referenceTimeInMillis
	 */
	public abstract Date getReferenceTimeInMillis();

	/**
	 * @return the executeTimes
	 */
	public abstract int getExecuteTimes();

	/**
	 * @return the lastFireTime
	 */
	public abstract Date getLastFireTime();

	/**
	 * @return the lastPeriod
	 */
	public abstract long getLastPeriod();

	/**
	 * @return the lastSuccess
	 */
	public abstract boolean isLastSuccess();

	/**
	 * @return the lastExceptionInfo
	 */
	public abstract String getLastExceptionInfo();

	public abstract String getSchedulingPattern();

	public abstract void setSchedulingPattern(String schedulingPattern);

}
