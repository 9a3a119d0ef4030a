package com.sys.core.util;

/**
 * 
 * 类名: NumberUtils
 * 描述: 扩展 {@link org.apache.commons.lang.math.NumberUtils} 扩展了一些其它的方法
 */
public class NumberUtils extends org.apache.commons.lang.math.NumberUtils {

	
	/**
	 * 
	 * 方法名: isEqual
	 * 描述: 判断两个Integer值是否相等
	 * 输入: @param int1
	 * 输入: @param int2
	 * 输入: @return
	 */
	public static boolean isEqual(Integer int1, Integer int2) {
		if (int1 == null && int2 == null) {
			return true;
		}
		if (int1 == null || int2 == null) {
			return false;
		}
		if (int1.intValue() == int2.intValue()) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * 方法名: isEqual
	 * 描述: 判断两个Long值是否相等
	 * 输入: @param long1
	 * 输入: @param long2
	 * 输入: @return
	 */
	public static boolean isEqual(Long long1, Long long2) {
		if (long1 == null && long2 == null) {
			return true;
		}
		if (long1 == null || long2 == null) {
			return false;
		}
		if (long1.longValue() == long2.longValue()) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * 方法名: null2zero
	 * 描述: null转换为0
	 * 输入: @param s
	 * 输入: @return
	 */
	public static short null2zero(Short s) {
		short num = 0;

		if (s != null) {
			num = s;
		}

		return num;
	}

	/**
	 * 
	 * 方法名: null2zero
	 * 描述: null转换为0
	 * 输入: @param integer
	 * 输入: @return
	 */
	public static int null2zero(Integer integer) {
		int num = 0;

		if (integer != null) {
			num = integer;
		}

		return num;
	}

	/**
	 * 
	 * 方法名: null2zero
	 * 描述: null转换为0
	 * 输入: @param l
	 * 输入: @return
	 */
	public static long null2zero(Long l) {
		long num = 0l;

		if (l != null) {
			num = l;
		}

		return num;
	}

}
