/*
 * Plain serializable bean with the columns shared by persistent entities: identifier, data status,
 * creator, and creation and update times. The accessors store and return values as given, with no
 * defaults or checks, so all five fields are null until set.
 */
package com.gk.extend.hibernate.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 实体基类<br>
 * 所有持久化实体的公共字段: 主键、数据状态、创建者、创建时间、更新时间
 * 对应的数据库列为 i_id, i_status, c_creator, c_create_time, c_update_time
 * 
 */
public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 主键
	 */
	private Long id;

	/**
	 * 数据状态,参考DataStatusType(0:正常, 负数:已删除)
	 */
	private Long status;

	/**
	 * 创建者
	 */
	private String creator;

	/**
	 * 创建时间
	 */
	private Date createTime;

	/**
	 * 更新时间
	 */
	private Date updateTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getStatus() {
		return status;
	}

	public void setStatus(Long status) {
		this.status = status;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	/**
	 * The same Date reference is returned that was stored, so a caller that changes it changes the
	 * entity.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
