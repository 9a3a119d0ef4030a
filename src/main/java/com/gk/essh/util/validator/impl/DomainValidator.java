/*
 * Checks a host name against a length cap and a single regular expression that needs at least one
 * dot-terminated label followed by a letters-only top-level label.
 */
package com.gk.essh.util.validator.impl;

import java.util.regex.Pattern;

/**
 * 域名验证器: 以点分隔的多段名称, 每段为字母、数字或中划线(不以中划线开头或结尾, 最长63个字符),
 * 最后一段(顶级域)为字母, 总长不超过253个字符
 * 
 */
public class DomainValidator {

	private static final int MAX_LENGTH = 253;

	private static final Pattern DOMAIN_PATTERN = Pattern
			.compile("([a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,63}");

	public DomainValidator() {
	}

	/**
	 * @param domain 域名
	 * @return 是否为合法域名
	 */
	public boolean validate(String domain) {
		if (domain == null || domain.length() > MAX_LENGTH) {
			return false;
		}
		// matches() tests the whole string: "mail.example.org" passes, while "localhost" fails for
		// lacking a dot.
		return DOMAIN_PATTERN.matcher(domain).matches();
	}
}
