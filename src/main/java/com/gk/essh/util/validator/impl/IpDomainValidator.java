/*
 * Accepts a value that passes the IPv4 check inherited from IpValidator, and otherwise hands the
 * trimmed text to a shared static DomainValidator.
 */
package com.gk.essh.util.validator.impl;

import com.sys.core.util.StringUtils;

public class IpDomainValidator extends IpValidator {

	public boolean isIpWildcard = true;

	public static DomainValidator validator = new DomainValidator();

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
		boolean isIp = super.validate(value);
		if (isIp) {
			return true;
		} else {
			String domain = ((String) value).trim();
			// Overwrites the validator.ip key set by the parent check, so a failure reports
			// validator.ip_domain.
			setMessageKey("validator.ip_domain", true);
			return IpDomainValidator.validator.validate(domain);
		}
	}
	
	@Override
	public void setIsIpWildcard(boolean isIpWildcard) {
		this.isIpWildcard = isIpWildcard;
	}
}
