/*
 * Describes one column of an import template: the database column name and type, whether and how
 * its value is generated, a default, a uniqueness flag, the Excel header, validators with their
 * parameters, and a text-to-value mapping. Apart from plain accessors, the one piece of logic is
 * getValue, which turns a cell's text into the value to store by looking it up in the mapping.
 */
package com.gk.essh.extend.impl.batch;

import java.util.Map;

/**
 * 导入模板中的一列<br>
 * 由模板中表元素的子元素生成: 列名、类型、是否自动生成(及其生成器)、默认值、是否唯一、
 * Excel表头、校验器及其参数、Excel中文字到存储值的映射
 */
public class Column {

	/**
	 * 数据库列名
	 */
	private String name;

	/**
	 * 列类型,默认为字符串
	 */
	private ColumnType type = ColumnType.VARCHAR;

	/**
	 * 是否由生成器自动生成
	 */
	private boolean auto;

	/**
	 * 字段值生成器名称,见[field-generator]
	 */
	private String generator;

	/**
	 * 默认值,配置后取代Excel中的值
	 */
	private String defaultValue;

	/**
	 * 是否唯一
	 */
	private boolean unique;

	/**
	 * Excel表头
	 */
	private String label;

	/**
	 * 校验器名称,以逗号分隔
	 */
	private String validator;

	/**
	 * 校验器的参数
	 */
	private Map<String, Object> params;

	/**
	 * Excel中的文字到存储值的映射
	 */
	private Map<String, String> mapping;

	/**
	 * 列在模板中的序号
	 */
	private int index;

	/**
	 * 取得存储值: 有映射时按映射转换,否则原样返回
	 * @param recordValue Excel中的值
	 * @return 存储值
	 */
	public String getValue(String recordValue) {
		// containsKey is used rather than a null check on get, so a key mapped to null yields
		// null, while text absent from the mapping passes through unchanged. A null mapping passes
		// every value through. Example: with mapping {Yes=1}, "Yes" gives "1" and "No" gives "No".
		if (mapping != null && mapping.containsKey(recordValue)) {
			return mapping.get(recordValue);
		}
		return recordValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ColumnType getType() {
		return type;
	}

	/**
	 * Passing null replaces the VARCHAR default with null.
	 */
	public void setType(ColumnType type) {
		this.type = type;
	}

	public boolean isAuto() {
		return auto;
	}

	public void setAuto(boolean auto) {
		this.auto = auto;
	}

	public String getGenerator() {
		return generator;
	}

	public void setGenerator(String generator) {
		this.generator = generator;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValidator() {
		return validator;
	}

	public void setValidator(String validator) {
		this.validator = validator;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	/**
	 * The map is stored by reference, so later changes made by the caller show up here.
	 */
	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public Map<String, String> getMapping() {
		return mapping;
	}

	public void setMapping(Map<String, String> mapping) {
		this.mapping = mapping;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
