/*
 * Serializable holder for one constant shown on a page, with the constant's properties plus an id,
 * a no-argument constructor and accessors only.
 */
package com.gk.essh.www.action;

import java.io.Serializable;

/**
 * 页面显示用的常量(与 Constant 相同的属性)
 */
public class View implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private Long id;

	/** 常量key */
	private String key;

	/** 常量值 */
	private String value;

	/** 名称 */
	private String name;

	/** 显示文本 */
	private String label;

	/** 备注 */
	private String remarks;

	/** 是否使用 */
	private Integer used;

	/**
	 * Leaves every property null until it is set.
	 */
	public View() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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
	 * Returned as an Integer, so it may be null and must be checked before unboxing.
	 */
	public Integer getUsed() {
		return used;
	}

	public void setUsed(Integer used) {
		this.used = used;
	}
}
