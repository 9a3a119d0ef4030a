/*
 * Base for objects stored in the cache; each is serializable and supplies its own key.
 */
package com.gk.sws.cache.core.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * 基础实体对象.
 */
public abstract class CacheBaseDto implements Serializable {

	private static final long serialVersionUID = -3993512334681176810L;

	/**
	 * Exposed through JAXB as an XML attribute that holds the runtime class name.
	 */
	@XmlAttribute
	public String getClassName() {
		return getClass().getName();
	}
	
	/**
	 * 返回缓存中使用的主键.
	 */
	public abstract Object getKey();

}
