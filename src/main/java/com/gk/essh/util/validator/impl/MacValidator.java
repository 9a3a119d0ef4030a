/*
 * Accepts null, non-string or blank values. Any other value must have six groups of one or two
 * hexadecimal digits in either case, such as "00:1A:2b:3C:4d:5E".
 */
package com.gk.essh.util.validator.impl;

import com.sys.core.util.StringUtils;

public class MacValidator extends AbstractValidator {

	@SuppressWarnings("deprecation")
	public boolean validate(Object value) {
		if (value == null) {
			return true;
		}
		if (!(value instanceof String)) {
			return true;
		}
		if (StringUtils.isBlank((String) value)) {
			return true;
		}
		String str = ((String) value).trim();
		setMessageKey("validator.mac", false);
		String[] macs = null;
		// A colon after the first character selects ':' as the separator, and any other text is
		// split on '-'.
		if (str.indexOf(':') > 0) {
			macs = str.split(":");
		} else {
			macs = str.split("-");
		}
		if (macs.length != 6) {
			return false;
		}
		for (int i = 0; i < 6; i++) {
			String mac = macs[i];
			if (StringUtils.isBlank(mac)) {
				return false;
			}
			if (mac.length() > 2) {
				return false;
			}
			for (int j = 0; j < mac.length(); j++) {
				char ca = mac.charAt(j);
				if ((ca < 'A' || ca > 'F') && (ca < 'a' || ca > 'f')
						&& (ca < '0' || ca > '9')) {
					return false;
				}
			}
		}
		return true;
	}

}
