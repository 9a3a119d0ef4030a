/*
 * Immutable triple of field name, value and match mode used as one condition of a log query; all
 * three are set in the constructor and only read afterwards.
 */
package com.gk.essh.extend.impl.log.dao;

/**
 * 日志查询条件<br>
 * 按字段名(key)与值(value)匹配, 匹配方式见ConditionType
 */
public class ConditionBean {

	/**
	 * 匹配方式
	 */
	public enum ConditionType {
		/** 任意位置包含 */
		ANYWHERE,
		/** 以值开头 */
		START,
		/** 以值结尾 */
		END,
		/** 完全相等 */
		EXACT
	}

	private String key;

	private String value;

	private ConditionType conditionType;

	/**
	 * No argument is checked, so nulls are passed on to whatever builds the query.
	 */
	public ConditionBean(String key, String value, ConditionType conditionType) {
		this.key = key;
		this.value = value;
		this.conditionType = conditionType;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public ConditionType getConditionType() {
		return conditionType;
	}
}
