/*
 * Matches eleven digits starting with 1 then a non-zero digit, such as 13800138000, through the
 * inherited RegexValidator check.
 */
package com.gk.essh.util.validator.impl;

/**
 * 电话号码验证器
 * 
 */
public class MobileValidator extends RegexValidator {

	public static final String MOBILE_PATTERN = "[1][1-9][0-9]{9}";

	public boolean validate(Object value) {
		setMessageKey("validator.mobile", false);
		setExpression(MOBILE_PATTERN);
		setTrim(false);
		return super.validate(value);
	}
}
