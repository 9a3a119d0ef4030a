/*
 * Encodes bytes as Base64, optionally split into lines, and returns the result as a UTF-8 string
 * using the Commons Codec base class.
 */
package com.sys.core.util.coder;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;

public class Base64Utils extends Base64 {
	public static String encodeBase64String(byte[] binaryData, boolean chunk) {
		return StringUtils.newStringUtf8(encodeBase64(binaryData, chunk));
	}
}
