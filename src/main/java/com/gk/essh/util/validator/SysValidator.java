package com.gk.essh.util.validator;

public interface SysValidator {

	/**
	 * 判定给定的值是否符合校验规则
	 * 
	 * @param value
	 */
	public boolean validate(Object value);

	/**
	 * 获取校验未通过时在属性文件的名称
	 */
	public String getMessageKey();

	/**
	 * 是否先中断校验
	 */
	public boolean isShortCircuit();

	/**
	 * 设置器中断校验属性值
	 * 
	 * @param shortCircuit
	 */
	public void setShortCircuit(boolean shortCircuit);
	
	/**
	 * 设定SysFieldWatcher对象
	 * @param sysFieldWatcher SysFieldWatcher 对象
	 */
	public void setSysFieldWatcher(SysFieldWatcher sysFieldWatcher);

}
