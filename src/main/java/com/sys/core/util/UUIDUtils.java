package com.sys.core.util;

import java.util.UUID;

/**
 * 
 * 类名:  UUIDUtils
 * 描述:  生成UUID
 */
public class UUIDUtils {

	/**
	 * 生成去掉"-"的32位UUID, 可直接用在URL中
	 * @return
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
