/*
 * Collects what is known about one row that failed to import: a description, a category, the row
 * number, the row's field values in column order, and the field and value that caused the failure.
 * Field values are gathered one at a time through addField, and the rest is set through plain
 * setters by whatever detects the error.
 */
package com.gk.essh.extend.impl.batch.excel.impl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 导入失败的一行记录的错误信息
 */
public class ErrorInfo {

	/**
	 * 错误类别
	 */
	public enum ErrorType {
		/** 配置错误 */
		CONFIGERROR,
		/** 数据不合法(格式错误、重复等) */
		ILLEGAL,
		/** 其它异常 */
		EXCEPTION
	}

	/**
	 * 错误描述
	 */
	private String errorInfo;

	/**
	 * 错误类别
	 */
	private ErrorType type;

	/**
	 * Excel中的行号(从1开始,含表头)
	 */
	private int rowNo;

	/**
	 * 该行的各字段值
	 */
	private Map<String, String> fields = new LinkedHashMap<String, String>();

	/**
	 * 出错的字段
	 */
	private String field;

	/**
	 * 出错的值
	 */
	private Object value;

	/**
	 * 添加该行的一个字段值
	 * @param name 字段名
	 * @param value 字段值
	 */
	public void addField(String name, String value) {
		// A repeated name replaces the earlier value but keeps its original position, because
		// LinkedHashMap keeps the order of first insertion.
		fields.put(name, value);
	}

	/**
	 * Returns the live map, in the order the fields were added.
	 */
	public Map<String, String> getFields() {
		return fields;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public ErrorType getType() {
		return type;
	}

	public void setType(ErrorType type) {
		this.type = type;
	}

	public int getRowNo() {
		return rowNo;
	}

	public void setRowNo(int rowNo) {
		this.rowNo = rowNo;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
