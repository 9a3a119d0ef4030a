/*
 * Returns a class's first superclass type argument by delegating to GenericsUtil and casting the
 * result to the caller's expected type.
 */
package com.gk.sws.cache.core.tools;

import com.sys.core.util.GenericsUtil;

/**
 * 泛型工具类，取父类泛型参数的工作交给 com.sys.core.util.GenericsUtil
 */
public class GenericsUtils {

	/**
	 * 通过反射获得定义Class时声明的父类的第一个泛型参数的类型，无法找到时返回Object.class
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<T> getSuperClassGenricType(Class<?> clazz) {
		return (Class<T>) GenericsUtil.getSuperClassGenricType(clazz);
	}

}
