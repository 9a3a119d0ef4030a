/*
 * Validates a string by matching all of it against a configured regular expression, optionally
 * after trimming.
 */
package com.gk.essh.util.validator.impl;

import com.sys.core.util.StringUtils;

import java.util.regex.Pattern;

/**
 * 正则表达式验证器, 整个值须与表达式匹配
 * 
 */
public class RegexValidator extends AbstractValidator {

	/**
	 * 正则表达式
	 */
	private String expression;

	/**
	 * 验证前是否去掉首尾空白
	 */
	private boolean trim = true;

	public boolean validate(Object value) {
		// Null, non-string and blank values, as well as a blank expression, all count as valid.
		if (value == null) {
			return true;
		}
		if (!(value instanceof String)) {
			return true;
		}
		if (StringUtils.isBlank((String) value) || StringUtils.isBlank(expression)) {
			return true;
		}
		String str = (String) value;
		if (trim) {
			str = str.trim();
		}
		setMessageKey("validator.regex", false);
		// The expression is compiled on every call, and an invalid one throws
		// PatternSyntaxException. Example: with the pattern \d+, " 42 " passes when trim is on and
		// fails when it is off.
		return Pattern.compile(expression).matcher(str).matches();
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public void setTrim(boolean trim) {
		this.trim = trim;
	}
}
