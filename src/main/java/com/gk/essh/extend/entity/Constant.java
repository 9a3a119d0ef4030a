/*
 * Persistent entity for one system constant. It holds a hierarchical key, its value, name, label
 * and remarks, plus an enabled flag, and adds only getters and setters to the inherited base
 * entity.
 */
package com.gk.essh.extend.entity;

import com.gk.extend.hibernate.entity.BaseEntity;

/**
 * 系统常量实体<br>
 * 以key分级(如 a.b.c), 供下拉框、页面显示等取值
 *
 */
public class Constant extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 常量键
	 */
	private String key;

	/**
	 * 常量值
	 */
	private String value;

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 显示标签(国际化的键)
	 */
	private String label;

	/**
	 * 备注
	 */
	private String remarks;

	/**
	 * 是否启用,0或空为不启用
	 */
	private Integer used;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	/**
	 * The flag is an Integer rather than a boolean, so it can be null and has to be checked before
	 * unboxing.
	 */
	public Integer getUsed() {
		return used;
	}

	public void setUsed(Integer used) {
		this.used = used;
	}
}
