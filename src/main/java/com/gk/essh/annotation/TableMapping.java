package com.gk.essh.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Description:用于定义平台类与数据库中表格名的映射关系
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface TableMapping {
	/**
	 * 表名
	 */
	public String value() default "";
	
}
