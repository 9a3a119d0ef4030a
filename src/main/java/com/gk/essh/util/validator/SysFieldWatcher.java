/*
 * Declares a name-to-value lookup that validators receive through setSysFieldWatcher.
 */
package com.gk.essh.util.validator;

public interface SysFieldWatcher {

	/**
	 * 根据名称获取相应的值
	 * @param beanName
	 */
	public Object getFieldValue(String beanName);
	
}
