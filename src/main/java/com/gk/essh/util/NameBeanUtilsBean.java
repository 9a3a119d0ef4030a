/*
 * Extends commons-beanutils BeanUtilsBean so that a String value bound for a chosen property name
 * first goes through a converter registered under that exact name, then is set by the superclass
 * as usual. Converters come from a map given to a constructor or setter, or are added one by one
 * with putNameConverter.
 */
package com.gk.essh.util;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.ConvertUtilsBean;
import org.apache.commons.beanutils.Converter;
import org.apache.commons.beanutils.PropertyUtilsBean;

/**拷贝Bean属性，并调用名称转换器，如转换字符串路径为field*/
public class NameBeanUtilsBean extends BeanUtilsBean {
	
	/**
	 * Keyed by the property name passed to setProperty; while null, no name conversion happens.
	 */
	private Map<String, Converter> nameConverterMap;
	
	public void setNameConverterMap(Map<String, Converter> nameConverterMap) {
		this.nameConverterMap = nameConverterMap;
	}
	
	public void putNameConverter(String name, Converter converter) {
		// Created on first use so that instances built without a map can still take single
		// registrations; registering a name again replaces its earlier converter.
		if (nameConverterMap == null) {
			nameConverterMap = new HashMap<String, Converter>();
		}
		
		nameConverterMap.put(name, converter);
	}

	public NameBeanUtilsBean() {
		super();
	}

	public NameBeanUtilsBean(ConvertUtilsBean convertUtilsBean, PropertyUtilsBean propertyUtilsBean) {
		super(convertUtilsBean, propertyUtilsBean);
	}

	public NameBeanUtilsBean(ConvertUtilsBean convertUtilsBean) {
		super(convertUtilsBean);
	}

	public NameBeanUtilsBean(Map<String, Converter> nameConverterMap) {
		super();
		this.nameConverterMap = nameConverterMap;
	}

	public NameBeanUtilsBean(Map<String, Converter> nameConverterMap, ConvertUtilsBean convertUtilsBean, PropertyUtilsBean propertyUtilsBean) {
		super(convertUtilsBean, propertyUtilsBean);
		this.nameConverterMap = nameConverterMap;
	}

	public NameBeanUtilsBean(Map<String, Converter> nameConverterMap, ConvertUtilsBean convertUtilsBean) {
		super(convertUtilsBean);
		this.nameConverterMap = nameConverterMap;
	}

	@Override
	public void setProperty(final Object bean, final String name, Object value) throws IllegalAccessException, InvocationTargetException {
		
		// Only String values are name-converted; any other type goes straight to the superclass.
		if (!(value instanceof String)) {
			super.setProperty(bean, name, value);
			return;
		}
		
		if (nameConverterMap != null && nameConverterMap.containsKey(name)) {
			// The converter is asked for String.class, and whatever it returns becomes the value
			// set on the bean.
			value = nameConverterMap.get(name).convert(String.class, value);
		}
		
		super.setProperty(bean, name, value);
	}

}
