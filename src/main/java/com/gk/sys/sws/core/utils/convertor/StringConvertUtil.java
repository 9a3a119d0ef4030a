/*
 * Parses optional strings into boxed numbers or Boolean, turning null, empty or whitespace-only
 * input into null.
 */
package com.gk.sys.sws.core.utils.convertor;

import org.apache.commons.lang3.StringUtils;

public class StringConvertUtil {
	
	/**
	 * Non-numeric or out-of-range text such as "3000000000" still throws NumberFormatException.
	 */
	public static Integer toInt(String str){
		if(StringUtils.isNotBlank(str)){
			return Integer.parseInt(str);
		}
		return null;
	}
	
	public static Long toLong(String str){
		if(StringUtils.isNotBlank(str)){
			return Long.parseLong(str);
		}
		return null;
	}
	
	public static Byte toByte(String str){
		if(StringUtils.isNotBlank(str)){
			return Byte.parseByte(str);
		}
		return null;
	}
	
	/**
	 * Any non-blank text other than "true" in any letter case yields false, so "yes" gives false.
	 */
	public static Boolean toBoolean(String str){
		if(StringUtils.isNotBlank(str)){
			return Boolean.parseBoolean(str);
		}
		return null;
	}

}
