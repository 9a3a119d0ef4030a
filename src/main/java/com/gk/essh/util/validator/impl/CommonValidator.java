/*
 * Rejects a string that contains any character from a forbidden set, and reports the key
 * validator.common. The set starts from unUseChars, or from ASCII_UN_USE when that is null. It
 * then gains each includeChars character not already present and loses the first occurrence of
 * each excludeChars character.
 */
package com.gk.essh.util.validator.impl;

import com.sys.core.util.StringUtils;

/**
 * 通用内容验证器
 * 
 */
public class CommonValidator extends AbstractValidator {

	private static final String ASCII_UN_USE = "\\/:*?\"<|'%>";

	/**
	 * 默认不使用的特殊字符
	 */
	private String unUseChars;

	/**
	 * 后续添加的需要检验的字符
	 */
	private String includeChars;

	/**
	 * 将默认不使用的特殊字符中个别排除在检验规则外
	 */
	private String excludeChars;

	@SuppressWarnings("deprecation")
	public boolean validate(Object object) {
		// Non-null input must be a String, and a null value always passes.
		String val = (String) object;
		if (val == null)
			return true;
		if (unUseChars == null) {
			unUseChars = ASCII_UN_USE;
		}
		StringBuilder uuc = new StringBuilder(unUseChars);
		if (includeChars != null) {
			for (int i = 0; i < includeChars.length(); i++) {
				char includeChar = includeChars.charAt(i);
				if (uuc.indexOf(String.valueOf(includeChar)) < 0)
					uuc.append(includeChar);
			}
		}
		if (excludeChars != null) {
			for (int i = 0; i < excludeChars.length(); i++) {
				char excludeChar = excludeChars.charAt(i);
				int excludeIndex = uuc.indexOf(String.valueOf(excludeChar));
				// Only one occurrence is deleted for each exclude character, and a character
				// absent from the set is ignored.
				if (excludeIndex > -1)
					uuc.deleteCharAt(excludeIndex);
			}
		}
		unUseChars = uuc.toString();
		if (StringUtils.isNotBlank(unUseChars)) {
			for (int i = 0; i < unUseChars.length(); i++) {
				char unUseCharsCode = unUseChars.charAt(i);
				// Example: with includeChars "#" and excludeChars "%", "a%b" passes while "a#b"
				// fails on the first forbidden character found.
				if (val.indexOf(unUseCharsCode) > -1) {
					setMessageKey("validator.common", false);
					return false;
				}
			}
			return true;
		} else
			return true;
	}

	public String getUnUseChars() {
		return unUseChars;
	}

	public void setUnUseChars(String unUseChars) {
		this.unUseChars = unUseChars;
	}

	public String getIncludeChars() {
		return includeChars;
	}

	public void setIncludeChars(String includeChars) {
		this.includeChars = includeChars;
	}

	public String getExcludeChars() {
		return excludeChars;
	}

	public void setExcludeChars(String excludeChars) {
		this.excludeChars = excludeChars;
	}
}
