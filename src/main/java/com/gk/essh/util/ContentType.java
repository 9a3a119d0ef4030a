package com.gk.essh.util;

/**
 * 写回客户端的响应内容类型
 */
public enum ContentType {
	/** JSON 格式 */
	JSON("application/json");

	private final String value;

	private ContentType(String value) {
		this.value = value;
	}

	/**
	 * @return 响应头 Content-Type 的值(不含字符集)
	 */
	public String getValue() {
		return value;
	}
}
