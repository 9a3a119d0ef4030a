/*
 * Checks a string as a phone number, picking a regex by trimmed length and passing the match to
 * the regex validator.
 */
package com.gk.essh.util.validator.impl;

/**
 * 电话号码验证器
 * 
 */
public class TelValidator extends RegexValidator {

	public static final String TEL_LONG_PATTERN = "[0][1-9][0-9]{1,2}-[1-9][0-9]{6,8}";

	public static final String TEL_PATTERN = "[1-9][0-9]{6,8}";

	public boolean validate(Object value) {
		// Null and non-string values pass unchecked.
		if (value == null) {
			return true;
		}
		if (!(value instanceof String)) {
			return true;
		}
		setMessageKey("validator.tel", false);
		setTrim(false);
		String val = ((String) value).trim();
		// Nine digits is the short pattern's maximum, so longer input, such as "010-12345678",
		// must match the area-code pattern.
		if (val.length() > 9) {
			setExpression(TEL_LONG_PATTERN);
		} else {
			setExpression(TEL_PATTERN);
		}
		return super.validate(val);
	}
}
