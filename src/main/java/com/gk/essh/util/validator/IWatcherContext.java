package com.gk.essh.util.validator;

/**
 * 对对象中的属性进行监控
 * 
 */
public interface IWatcherContext {

	/**
	 * 根据参数返回指定对象的属性值
	 * @param beanName
	 * @param valueObject
	 */
	 public Object getFieldValueByName(String beanName, Object valueObject);
}
