/*
 * Serializable holder for a logged-in user and the organization the user belongs to, with
 * accessors only. The numeric properties are primitive longs, so a value never set reads as 0
 * rather than null, and an unset id cannot be told apart from an id of 0.
 */
package com.gk.essh.www.bean;

import java.io.Serializable;

/**
 * 在线用户信息(用户及其所属组织)
 */
public class UserOnlineInfo implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/** 用户级别 */
	private long priority;

	/** 登录账号 */
	private String userAccount;

	/** 组织ID */
	private long orgId;

	/** 用户ID */
	private long userId;

	/** 网域ID */
	private long domianId;

	/** 组织名称 */
	private String orgName;

	/** 组织编码 */
	private String orgIndexCode;

	public long getPriority() {
		return priority;
	}

	public void setPriority(long priority) {
		this.priority = priority;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * The accessor names follow the field's spelling, so bean property lookups must use domianId.
	 */
	public long getDomianId() {
		return domianId;
	}

	public void setDomianId(long domianId) {
		this.domianId = domianId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgIndexCode() {
		return orgIndexCode;
	}

	public void setOrgIndexCode(String orgIndexCode) {
		this.orgIndexCode = orgIndexCode;
	}
}
