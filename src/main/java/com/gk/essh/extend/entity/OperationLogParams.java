/*
 * Persistent entity for one name/value pair attached to an operation log entry. Each pair is
 * marked as the value either before or after a change, and it is linked back to its log entry by
 * id rather than by an object reference.
 */
package com.gk.essh.extend.entity;

import com.gk.extend.hibernate.entity.BaseEntity;

/**
 * 操作日志参数实体<br>
 * 记录一条操作日志修改前后的值
 *
 */
public class OperationLogParams extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 所属操作日志ID
	 */
	private Long operationLogId;

	/**
	 * 参数类型 0:修改前 1:修改后
	 */
	private Integer paramType;

	/**
	 * 参数名
	 */
	private String key;

	/**
	 * 参数值,最长510个字符
	 */
	private String value;

	public Long getOperationLogId() {
		return operationLogId;
	}

	public void setOperationLogId(Long operationLogId) {
		this.operationLogId = operationLogId;
	}

	public Integer getParamType() {
		return paramType;
	}

	/**
	 * Nothing here checks that the value is 0 or 1.
	 */
	public void setParamType(Integer paramType) {
		this.paramType = paramType;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The setter stores the value as given and does not cut it to any length.
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
