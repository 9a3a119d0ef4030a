/*
 * Static string helpers for the cache code that forward to com.sys.core.util.StringUtils and to
 * commons-lang NumberUtils and BooleanUtils. The conversion methods trim their input first. On
 * blank or unparsable text they fall back to a default instead of throwing.
 */
package com.gk.sws.cache.core.tools;

import com.sys.core.util.StringUtils;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 缓存组件使用的字符串工具类，基于 com.sys.core.util.StringUtils
 */
public class StringUtil {

	/**
	 * 判断字符串是否为空白(null、""或只含空白字符)
	 */
	public static boolean isBlank(String str) {
		return StringUtils.isBlank(str);
	}

	/**
	 * 判断字符串是否不为空白
	 */
	public static boolean isNotBlank(String str) {
		return StringUtils.isNotBlank(str);
	}

	/**
	 * 判断字符串是否为空(null或"")
	 */
	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}

	/**
	 * 判断字符串是否为null或""
	 */
	public static boolean isNullOrEmpty(String str) {
		return StringUtils.isEmpty(str);
	}

	/**
	 * 去掉首尾空白，结果为""时返回null
	 */
	public static String trimToNull(String str) {
		return StringUtils.trimToNull(str);
	}

	/**
	 * 按分隔字符拆分字符串，空串被丢弃
	 */
	public static String[] split(String str, String separatorChars) {
		return StringUtils.split(str, separatorChars);
	}

	/**
	 * 转换为int，为空或格式错误时返回0
	 */
	public static int toInteger(String str) {
		return toInteger(str, 0);
	}

	/**
	 * 转换为int，为空或格式错误时返回默认值
	 */
	public static int toInteger(String str, int defaultValue) {
		// Example: " 42 " gives 42, while "4a", null or a value beyond the int range gives
		// defaultValue.
		return NumberUtils.toInt(trimToNull(str), defaultValue);
	}

	/**
	 * 转换为long，为空或格式错误时返回默认值
	 */
	public static long toLong(String str, long defaultValue) {
		return NumberUtils.toLong(trimToNull(str), defaultValue);
	}

	/**
	 * 转换为Boolean(true/false、yes/no、on/off)，为空或无法识别时返回默认值(可为null)
	 */
	public static Boolean toBoolean(String str, Boolean defaultValue) {
		// A null from BooleanUtils means the text was blank or not recognised, so defaultValue is
		// returned, and it may itself be null.
		Boolean value = BooleanUtils.toBooleanObject(trimToNull(str));
		return value == null ? defaultValue : value;
	}

}
