/*
 * Persistent key/value entry in shared database storage with an expiry time. A no-argument
 * constructor and one taking all three fields are both provided, and the rest is plain accessors.
 */
package com.gk.essh.extend.entity;

import com.gk.extend.hibernate.entity.BaseEntity;

import java.util.Date;

/**
 * 共享数据实体<br>
 * 数据库共享存储的一条键值, 大数据分块保存为 key.1, key.2 ...
 *
 */
public class ShareData extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 数据键
	 */
	private String key;

	/**
	 * 数据值
	 */
	private String value;

	/**
	 * 过期时间
	 */
	private Date expireTime;

	public ShareData() {
	}

	/**
	 * Sets all three stored fields at once; null for any of them is stored as null.
	 */
	public ShareData(String key, String value, Date expireTime) {
		this.key = key;
		this.value = value;
		this.expireTime = expireTime;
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

	public void setValue(String value) {
		this.value = value;
	}

	public Date getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(Date expireTime) {
		this.expireTime = expireTime;
	}
}
