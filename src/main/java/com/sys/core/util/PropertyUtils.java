/*
 * Extends Commons BeanUtils PropertyUtils with a method that copies a bean's readable properties
 * into a map keyed by property name. Write-only properties are skipped. A getter that throws or
 * cannot be invoked is logged, and that property is left out without stopping the others.
 */
package com.sys.core.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 
 * 类名: PropertyUtils
 * 描述: 支持更多的反射扩展方法
 */
public class PropertyUtils extends org.apache.commons.beanutils.PropertyUtils {

	private static final Logger LOG = Logger.getLogger(PropertyUtils.class);

	/**
	 * 
	 * 方法名: getPropertiesMap
	 * 描述: 读取bean的所有可读属性,以属性名为key放入Map
	 * 输入: @param bean
	 * 输入: @return
	 */
	public static Map<String, Object> getPropertiesMap(Object bean) {
		if (bean == null) {
			// A null bean gets an immutable empty map, while any other bean gets a new mutable
			// HashMap.
			return Collections.emptyMap();
		}
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// Descriptors come from the bean's runtime class, so subclass properties are included as
		// well.
		PropertyDescriptor[] descs = getPropertyDescriptors(bean.getClass());
		for (PropertyDescriptor desc : descs) {
			// 只写属性没有读方法,跳过
			if (desc.getReadMethod() == null) {
				continue;
			}
			try {
				Object value = desc.getReadMethod().invoke(bean);
				resultMap.put(desc.getName(), value);
			} catch (IllegalArgumentException e) {
				LOG.warn("desc.getReadMethod().invoke(bean); IllegalArgumentException,", e);
			} catch (IllegalAccessException e) {
				LOG.warn("desc.getReadMethod().invoke(bean); IllegalAccessException,", e);
			} catch (InvocationTargetException e) {
				LOG.warn("desc.getReadMethod().invoke(bean); InvocationTargetException,", e);
			}
		}
		return resultMap;
	}
}
