package com.sys.core.util;

/**
 * 
 * 类名:  StringUtils
 * 描述:  扩展{@link org.apache.commons.lang.StringUtils}
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {

	/**
	 * 将多个对象依次拼接成一个字符串, 不加分隔符, null按空字符串处理
	 * @param elements
	 * @return
	 */
	public static String join(Object... elements) {
		return join(elements, null);
	}
}
