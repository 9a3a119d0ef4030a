/*
 * Checks that a value is present when required and, for strings, that its length fits minLength
 * and maxLength. validate runs the required check before the length check and stops at the first
 * failure, whose reason is stored as a message key. With hasChinese set, each character in the
 * U+4E00–U+9FA5 range counts as chineseUnitLength units, and the message keys gain a .chinese
 * suffix.
 */
package com.gk.essh.util.validator.impl;

import com.sys.core.util.StringUtils;

import java.io.UnsupportedEncodingException;

public class DefaultValidator extends AbstractValidator {

	private static final String ENCODING = "UTF-8";

	private static final int CHINESE_UNIT_LENGTH = 3;

	private static final String REG_CHARSET = "[\u4E00-\u9FA5]";

	private boolean required = false;

	private Integer minLength;

	private Integer maxLength;

	private boolean hasChinese = false;

	/**
	 * 中文字符所占总长度的单位
	 */
	private int chineseUnitLength = CHINESE_UNIT_LENGTH;

	public boolean validateRequired(String val) {
		if (required && StringUtils.isBlank(val)) {
			// Assigns the key directly, so it replaces any key already stored, unlike the
			// setMessageKey(key, false) calls elsewhere.
			this.messageKey = "validator.required";
			return false;
		} else
			return true;
	}

	@SuppressWarnings("deprecation")
	public boolean validateLength(String val) {
		if (minLength != null || maxLength != null) {
			int length = 0;
			if (val == null)
				length = 0;
			else if (hasChinese) {
				if (chineseUnitLength != CHINESE_UNIT_LENGTH) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < chineseUnitLength; i++) {
						sb.append("*");
					}
					// Each matching character becomes chineseUnitLength asterisks, so with a unit
					// of 2, "ab中" measures 4.
					length = val.replaceAll(REG_CHARSET, sb.toString()).length();
				} else {
					try {
						// At the default unit of 3, the UTF-8 byte count is used, which gives
						// three bytes for each character in the range, so "ab中" measures 5. Other
						// non-ASCII characters count by their own UTF-8 size.
						length = val.getBytes(ENCODING).length;
					} catch (UnsupportedEncodingException e) {
						length = val.replaceAll(REG_CHARSET, "***").length();
					}
				}
			} else
				length = val.length();
			// Equal limits mean an exact length is required, reported as validator.fixLength.
			if (minLength != null && maxLength != null && minLength.equals(maxLength)) {
				if (minLength != length) {
					String messageKey = "validator.fixLength";
					if (hasChinese)
						messageKey += ".chinese";
					setMessageKey(messageKey, false);
					return false;
				} else
					return true;
			} else if (minLength != null && length < minLength) {
				// Both limits can be broken at once only when minLength is greater than maxLength.
				if (maxLength != null && length > maxLength) {
					String messageKey = "validator.minLength.maxLength";
					if (hasChinese)
						messageKey += ".chinese";
					setMessageKey(messageKey, false);
					return false;
				} else {
					String messageKey = "validator.minLength";
					if (hasChinese)
						messageKey += ".chinese";
					setMessageKey(messageKey, false);
					return false;
				}
			} else if (maxLength != null && length > maxLength) {
				String messageKey = "validator.maxLength";
				if (hasChinese)
					messageKey += ".chinese";
				setMessageKey(messageKey, false);
				return false;
			} else
				return true;
		} else
			return true;
	}

	public boolean validate(Object result) {
		if (result instanceof String) {
			String val = (String) result;
			if (!validateRequired(val)) {
				return false;
			}
			if (!validateLength(val)) {
				return false;
			}
		} else {
			// Values that are not strings skip the length check and fail only when required and
			// null.
			if (required && result == null) {
				setMessageKey("validator.required", false);
				return false;
			}
		}
		return true;
	}

	public boolean getRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public Integer getMinLength() {
		return minLength;
	}

	public void setMinLength(Integer minLength) {
		this.minLength = minLength;
	}

	public Integer getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(Integer maxLength) {
		this.maxLength = maxLength;
	}

	public Boolean getHasChinese() {
		return hasChinese;
	}

	public void setHasChinese(Boolean hasChinese) {
		this.hasChinese = hasChinese;
	}

	public int getChineseUnitLength() {
		return chineseUnitLength;
	}

	public void setChineseUnitLength(int chineseUnitLength) {
		this.chineseUnitLength = chineseUnitLength;
	}
}
