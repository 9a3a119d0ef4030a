package com.sys.core.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.springframework.util.ReflectionUtils;

/**
 * 
 * 类名:  InvokeUtils
 * 描述:  反射调用方法、读写私有属性
 */
public class InvokeUtils {

	/**
	 * 调用对象的无参方法(可以是父类中的、非public的方法)
	 * @param object
	 * @param methodName
	 * @return 方法的返回值
	 * @throws IllegalArgumentException 方法不存在时
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException 方法本身抛出异常时
	 */
	public static Object invoke(Object object, String methodName) throws IllegalAccessException, InvocationTargetException {
		Method method = ReflectionUtils.findMethod(object.getClass(), methodName);
		if (method == null) {
			throw new IllegalArgumentException("no method " + methodName + "() in " + object.getClass().getName());
		}
		ReflectionUtils.makeAccessible(method);
		return method.invoke(object);
	}

	/**
	 * 直接读取对象的属性值(可以是父类中的private属性), 不经过getter
	 * @param object
	 * @param propertyName
	 * @return
	 * @throws NoSuchFieldException 属性不存在时
	 */
	public static Object forceGetProperty(Object object, String propertyName) throws NoSuchFieldException {
		Field field = getDeclaredField(object, propertyName);
		return ReflectionUtils.getField(field, object);
	}

	/**
	 * 直接设置对象的属性值(可以是父类中的private属性), 不经过setter
	 * @param object
	 * @param propertyName
	 * @param newValue
	 * @throws NoSuchFieldException 属性不存在时
	 */
	public static void forceSetProperty(Object object, String propertyName, Object newValue) throws NoSuchFieldException {
		Field field = getDeclaredField(object, propertyName);
		ReflectionUtils.setField(field, object, newValue);
	}

	private static Field getDeclaredField(Object object, String propertyName) throws NoSuchFieldException {
		Field field = ReflectionUtils.findField(object.getClass(), propertyName);
		if (field == null) {
			throw new NoSuchFieldException("no field " + propertyName + " in " + object.getClass().getName());
		}
		ReflectionUtils.makeAccessible(field);
		return field;
	}
}
