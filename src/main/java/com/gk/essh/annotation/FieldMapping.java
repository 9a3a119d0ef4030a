/*
 * Runtime annotation for methods and types. It carries a field name, a DataType, a value field and
 * an IntervalType.
 */
package com.gk.essh.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Description:该注释有两个用途：
 * 用于定义属性在表格中的字段名，字段格式
 * 用于annotation方式定义item时设置属性与表格中字段符和关系，
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface FieldMapping {
	public String value() default "";
	// When no type is given, a mapped field is treated as STRING, and with no intervalType it uses
	// NONE, whose operator is "=".
	public DataType type() default DataType.STRING;
	public String valueField() default "";
	public IntervalType intervalType() default IntervalType.NONE;
	
}
