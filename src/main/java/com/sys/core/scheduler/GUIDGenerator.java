package com.sys.core.scheduler;

import java.util.UUID;

/**
 * 
 * 类名: GUIDGenerator</br>
 * 描述: 生成调度器、定时线程、任务及执行线程的唯一标识
 */
public class GUIDGenerator {

	/**
	 * 
	 * 方法名: generate
	 * 描述: 生成一个全局唯一标识(不含'-'的UUID)
	 * 输入: @return
	 */
	public static String generate() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
