package com.gk.essh.extend.impl.batch.field;

import java.util.Map;

public interface IFieldGenerator {

	/**
	 * 生成字段值
	 * @param record 数据库映射字to对象
	 * @return
	 */
	public Object generate(Map<String, Object> record);
	
}
