/*
 * Persistent entity that pairs one text code in one language with its text, adding only getters
 * and setters to the base entity.
 */
package com.gk.essh.extend.entity;

import com.gk.extend.hibernate.entity.BaseEntity;

/**
 * 国际化文本实体<br>
 * 一条记录为某一语言下某一编码的文本
 *
 */
public class LocaleText extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * 文本编码
	 */
	private String code;

	/**
	 * 语言,如zh_CN
	 */
	private String language;

	/**
	 * 文本内容
	 */
	private String value;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
