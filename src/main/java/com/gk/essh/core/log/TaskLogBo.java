/*
 * Plain data holder describing one scheduled task run: which node and task, its planned start,
 * duration, interval, result and creator. It is the argument passed to ITaskLogger.log, so filling
 * it in and handing it over is the whole logging path.
 */
package com.gk.essh.core.log;

public class TaskLogBo {

	private String nodeIndexCode; // 节点indexcode
	private String taskId; // 当前task的id
	private String taskName; // 当前task的名称

	private String startTime; // 计划运行开始时间
	/**
	 * Duration is stored as text while interval is a long, so callers format the duration
	 * themselves before setting it.
	 */
	private String lasttimeDuration;// 运行时长
	private long interval;// 运行间隔
	private int reslut; // 运行结果
	private String creator; // 创建者

	public String getNodeIndexCode() {
		return nodeIndexCode;
	}

	public void setNodeIndexCode(String nodeIndexCode) {
		this.nodeIndexCode = nodeIndexCode;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	
	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getLasttimeDuration() {
		return lasttimeDuration;
	}

	public void setLasttimeDuration(String lasttimeDuration) {
		this.lasttimeDuration = lasttimeDuration;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	/**
	 * Accessor names keep the reslut spelling of the field, so callers must use getReslut and
	 * setReslut.
	 */
	public int getReslut() {
		return reslut;
	}

	public void setReslut(int reslut) {
		this.reslut = reslut;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

}
