/*
 * Persistent record of one data-change notification. It holds the data type, relation flag,
 * operation type, data ids, related content, listener and event name. Its properties match the
 * same-named ones of the in-memory notification object, which has no listener collection here and
 * no id or creation time of its own.
 */
package com.gk.essh.extend.entity;

import com.gk.extend.hibernate.entity.BaseEntity;

/**
 * 数据变更通知记录实体(表log_notify)<br>
 * 每个监听者一条, 供监听者查询未处理的通知
 *
 */
public class LogNotify extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 数据类型
	 */
	private String dataType;

	/**
	 * 是否关联数据
	 */
	private Integer isRelation;

	/**
	 * 操作类型
	 */
	private String operateType;

	/**
	 * 数据ID,多个逗号隔开
	 */
	private String dataId;

	/**
	 * 关联内容
	 */
	private String relationId;

	/**
	 * 监听者标识
	 */
	private String listener;

	/**
	 * 事件名称
	 */
	private String event;

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public Integer getIsRelation() {
		return isRelation;
	}

	public void setIsRelation(Integer isRelation) {
		this.isRelation = isRelation;
	}

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}

	/**
	 * Several ids are packed into this one string, so readers must split it themselves.
	 */
	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	/**
	 * Each record holds the identifier of one listener, whereas the notification object may list
	 * several in the same property.
	 */
	public String getListener() {
		return listener;
	}

	public void setListener(String listener) {
		this.listener = listener;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}
}
