/*
 * Exception a feature throws on purpose. Each constructor forwards its code, its optional Object[]
 * arguments, message and cause unchanged to ProgramException.
 */
package com.gk.essh.exception;

/**
 * 根据功能需要自定义期望抛出异常
 * 
 * 
 */
public class ExpectedException extends ProgramException {

	private static final long serialVersionUID = 1L;
	public ExpectedException(String code) {
		super(code);
	}
	
	public ExpectedException(String code, Object[] args) {
		super(code, args);
	}
	
	public ExpectedException(String code, Throwable e) {
		super(code, e);
	}
	
	public ExpectedException(String code, Object[] args, Throwable e) {
		super(code, args, e);
	}
	
	/**
	 * A bare null second argument matches the String, Object[] and Throwable overloads, so it must
	 * be cast.
	 */
	public ExpectedException(String code, String msg) {
		super(code, msg);
	}
	
	public ExpectedException(String code, Object[] args, String msg) {
		super(code, args, msg);
	}
	
	public ExpectedException(String code, String msg, Throwable e) {
		super(code, msg, e);
	}
	
	public ExpectedException(String code, Object[] args, String msg,
			Throwable e) {
		super(code, args, msg, e);
	}
}
