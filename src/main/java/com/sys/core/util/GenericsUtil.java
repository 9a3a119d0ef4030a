/*
 * Reflection helpers: one reads the first concrete type argument that a class gives its direct
 * superclass, and another tests whether a class or any of its superclasses implements an interface
 * with a given name at any depth.
 */
package com.sys.core.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 
 * 类名:  GenericsUtil
 * 描述:  泛型与类型的反射工具
 */
public class GenericsUtil {

	/**
	 * 通过反射获得定义Class时声明的父类的第一个泛型参数的类型
	 * @param clazz
	 * @return 无法找到时返回Object.class
	 */
	public static Class<?> getSuperClassGenricType(Class<?> clazz) {
		Type genType = clazz.getGenericSuperclass();
		// Example: for class A extends B<String> the result is String.class; a raw superclass,
		// Object, an interface or a primitive has no parameterized superclass and gives
		// Object.class.
		if (!(genType instanceof ParameterizedType)) {
			return Object.class;
		}
		Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
		// A type variable or nested generic such as B<List<String>> is not a Class, so it also
		// falls back to Object.class.
		if (params.length == 0 || !(params[0] instanceof Class)) {
			return Object.class;
		}
		return (Class<?>) params[0];
	}

	/**
	 * 定义Class时声明的父类是否带有具体的泛型参数
	 * @param clazz
	 * @return
	 */
	public static boolean isSuperClassHasGenricType(Class<?> clazz) {
		// Because Object.class is the fallback, a superclass declared as B<Object> also reports
		// false.
		return getSuperClassGenricType(clazz) != Object.class;
	}

	/**
	 * 类(包括其父类)是否实现了给定名称的接口(包括其父接口)
	 * @param clazz
	 * @param interfaceName 接口的全名
	 * @return
	 */
	public static boolean isImplements(Class<?> clazz, String interfaceName) {
		// getInterfaces lists only directly declared interfaces, so the recursion below walks each
		// interface's own superinterfaces, while this loop covers superclasses.
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			for (Class<?> i : c.getInterfaces()) {
				if (i.getName().equals(interfaceName) || isImplements(i, interfaceName)) {
					return true;
				}
			}
		}
		return false;
	}
}
