package com.sys.core.util.cm;

import java.util.LinkedHashMap;

/**
 * 
 * 类名:  Section
 * 描述:  配置文件中的一节: [name] 下的 key=value, 按文件中的顺序保存
 */
public class Section extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 2419637236342409374L;

	/** 节名 */
	private final String name;

	public Section(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
