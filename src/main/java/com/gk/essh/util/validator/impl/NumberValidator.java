/*
 * Parses a string as a double and checks it against, in order, the decimal rule, the sign rule,
 * minValue and maxValue, recording a validate.* key for the first rule broken. Null and blank
 * input pass, and any other non-null input must be a String. The getters ending in Number present
 * the bounds as integers when decimals are not allowed.
 */
package com.gk.essh.util.validator.impl;

import com.sys.core.util.StringUtils;

public class NumberValidator extends AbstractValidator {

	Boolean allowDecimals = false;

	Boolean allowNegative = false;

	Double minValue = null;

	Double maxValue = null;

	public boolean validate(Object object) {
		if (object == null)
			return true;
		String val = (String) object;
		if (StringUtils.isBlank(val))
			return true;
		Double value = parseDouble(val);
		if (value == null) {
			setMessageKey("validate.number", false);
			return false;
		} else {
			// Decimals are detected by a '.' in the raw text, not by the parsed value, so "5.0"
			// fails when decimals are disallowed.
			if (!allowDecimals && StringUtils.indexOf(val, ".") > -1) {
				setMessageKey("validate.noAllowDecimals", false);
				return false;
			} else if (!allowNegative && value < 0) {
				setMessageKey("validate.noAllowNegative", false);
				return false;
			} else if (minValue != null && value < minValue) {
				setMessageKey("validate.minValue", false);
				return false;
			} else if (maxValue != null && value > maxValue) {
				setMessageKey("validate.maxValue", false);
				return false;
			} else
				return true;
		}
	}

	private Double parseDouble(String value) {
		try {
			return Double.valueOf(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public Boolean getAllowDecimals() {
		return allowDecimals;
	}

	public void setAllowDecimals(Boolean allowDecimals) {
		this.allowDecimals = allowDecimals;
	}

	public Boolean getAllowNegative() {
		return allowNegative;
	}

	public void setAllowNegative(Boolean allowNegative) {
		this.allowNegative = allowNegative;
	}

	public Number getMinValueNumber() {
		if (!allowDecimals) {
			// intValue truncates toward zero, so a minValue of 2.9 is shown as 2.
			return minValue == null ? null : minValue.intValue();
		} else {
			return minValue;
		}
	}

	public void setMinValue(Double minValue) {
		this.minValue = minValue;
	}

	public Number getMaxValueNumber() {
		if (!allowDecimals) {
			return maxValue == null ? null : maxValue.intValue();
		} else {
			return maxValue;
		}
	}

	public Double getMinValue() {
		return minValue;
	}

	public Double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Double maxValue) {
		this.maxValue = maxValue;
	}
}
