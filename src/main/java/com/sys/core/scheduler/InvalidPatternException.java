/*
 * Unchecked exception that SchedulingPattern throws while parsing, carrying a message that names
 * the bad alternative, field or value.
 */
package com.sys.core.scheduler;

/**
 * 
 * 类名: InvalidPatternException</br>
 * 描述: 调度表达式不合法时抛出
 */
public class InvalidPatternException extends RuntimeException {

	private static final long serialVersionUID = 7468236127387465376L;

	public InvalidPatternException(String message) {
		super(message);
	}
}
