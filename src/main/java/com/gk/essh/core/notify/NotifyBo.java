/*
 * Carries one data-change notification: what type of data changed, how, which ids, for which
 * listeners and under which event name, with a getter and setter for each. It also holds the
 * in-memory listeners the notification is to be sent to. That collection starts empty, has no
 * setter, and is filled by adding to the collection returned from getObservers.
 */
package com.gk.essh.core.notify;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * 数据变更通知<br>
 * 与通知记录实体LogNotify的属性一一对应(两者以BeanUtils互相复制),
 * 另带本条通知要发送的监听者
 */
public class NotifyBo {

	/**
	 * 通知ID
	 */
	private Long id;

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
	 * 监听者标识,多个逗号隔开
	 */
	private String listener;

	/**
	 * 事件名称
	 */
	private String event;

	/**
	 * 创建时间
	 */
	private Date createTime;

	/**
	 * 要通知的监听者
	 */
	private Collection<Notifiable> observers = new ArrayList<Notifiable>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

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

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * Returns the internal collection itself, so callers register listeners by adding to it. It is
	 * never null, because it is created together with the object and cannot be replaced.
	 */
	public Collection<Notifiable> getObservers() {
		return observers;
	}
}
