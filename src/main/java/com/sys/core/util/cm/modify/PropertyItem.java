/*
 * Holder for one section, key and value triple naming a configuration entry; its fields are set
 * only by the constructor and exposed read-only.
 */
package com.sys.core.util.cm.modify;

/**
 * 
 * 类名:  PropertyItem
 * 描述:  要修改的配置项: [section] 下的 key=value
 */
public class PropertyItem {

	private String section;

	private String key;

	private String value;

	public PropertyItem(String section, String key, String value) {
		this.section = section;
		this.key = key;
		this.value = value;
	}

	public String getSection() {
		return section;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
