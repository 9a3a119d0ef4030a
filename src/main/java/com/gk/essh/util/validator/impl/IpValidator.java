/*
 * Accepts null, non-string or blank values. Any other value must be dotted IPv4 text of exactly
 * four decimal parts, each from 0 to 255, and a value with no dot after its first character fails.
 */
package com.gk.essh.util.validator.impl;

import com.sys.core.util.StringUtils;

public class IpValidator extends AbstractValidator {

	public boolean isIpWildcard = true;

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
		setMessageKey("validator.ip", false);
		String[] ips = null;
		if (str.indexOf('.') > 0) {
			ips = StringUtils.split(str, ".");
			if (ips.length != 4) {
				return false;
			}
			for (int i = 0; i < 4; i++) {
				String ipp = ips[i];
				if (StringUtils.isBlank(ipp)) {
					return false;
				}
				if (!StringUtils.isNumeric(ipp)) {
					return false;
				}
				int ipValue = Integer.parseInt(ipp, 10);
				if (ipValue < 0 || ipValue > 255) {
					return false;
				}
				if (!isIpWildcard && ipValue == 0) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public void setIsIpWildcard(boolean isIpWildcard) {
		this.isIpWildcard = isIpWildcard;
	}
	
}
