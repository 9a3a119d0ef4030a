package com.gk.essh.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Description:该注释是用于定义通知类的注释
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface NotifyMapping {
	/**
	 * 事件名，如save、update等
	 */
	public String event() default "";
	
}
