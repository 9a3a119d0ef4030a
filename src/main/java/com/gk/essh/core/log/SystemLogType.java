/*
 * Enumerates system log categories, each with a numeric code and a Chinese label.
 */
package com.gk.essh.core.log;

/**
 * 系统日志类型
 */
public enum SystemLogType {
	/**
	 * Codes run consecutively from 0 to 5 in declaration order.
	 */
	RUNTIME(0, "运行时"), RESTART(1, "重启"), REMOTE_CONFIG(2, "远程配置"), DATA(3, "数据"), TIMING(4, "校时"), INDEX(5, "索引");

	private final int value;
	private final String explain;

	public int getValue() {
		return value;
	}

	public String getExplain() {
		return explain;
	}

	private SystemLogType(int value, String explain) {
		this.value = value;
		this.explain = explain;
	}

}
