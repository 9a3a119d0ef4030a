package com.gk.essh.extend.impl.uniquecode;

/**
 * 全局唯一编码生成器接口
 * 
 *
 */
public interface IResourceCodeGenerator {

	/**
	 * 根据条件生成一个全局唯一编码
	 * @param objs 如果是功能性号，则可以标识unitCode、areaType、sequenceType
	 * @return 生成的编码
	 */
	public String getResourceCode(Object... objs);
	
	/**
	 * 根据条件生成count个全局唯一编码
	 * @param count 生成数量
	 * @param objs 如果是功能性号，则可以标识unitCode、areaType、sequenceType
	 * @return 生成的编码数组
	 */
	public String[] getResourceCode(int count, Object... objs);
}
