/*
 * Enumerates log severities, each with a numeric value and a Chinese label.
 */
package com.gk.essh.core.log;

/**
 * 日志级别
 */
public enum LogLevelType {

	/**
	 * Values rise with severity, from IGNORE at -1 to ERROR at 3.
	 */
	IGNORE(-1, "忽略"), DEBUG(0, "调试"), INFO(1, "信息"), WARN(2, "警告"), ERROR(3, "错误");

	private final int value;
	private final String explain;

	public int getValue() {
		return value;
	}

	public String getExplain() {
		return explain;
	}

	private LogLevelType(int value, String explain) {
		this.value = value;
		this.explain = explain;
	}

}
