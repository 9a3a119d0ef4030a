/*
 * Unchecked exception that carries an error code and optional message arguments alongside the
 * usual message and cause. The eight constructors differ only in which of arguments, explicit
 * message and cause they take.
 */
package com.gk.essh.exception;

/**
 * 程序异常基类
 * 以错误码(国际化资源的键)标识异常, 可带参数与描述信息
 * 
 * 
 */
public class ProgramException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * 错误码
	 */
	private String code;

	/**
	 * 错误信息参数
	 */
	private Object[] args;

	public ProgramException(String code) {
		// With no separate message, the code doubles as the exception message, so getMessage
		// returns the code.
		super(code);
		this.code = code;
	}

	public ProgramException(String code, Object[] args) {
		super(code);
		this.code = code;
		this.args = args;
	}

	public ProgramException(String code, Throwable e) {
		super(code, e);
		this.code = code;
	}

	public ProgramException(String code, Object[] args, Throwable e) {
		super(code, e);
		this.code = code;
		this.args = args;
	}

	/**
	 * Here the message is the given text, and the code is kept only in the field.
	 */
	public ProgramException(String code, String msg) {
		super(msg);
		this.code = code;
	}

	public ProgramException(String code, Object[] args, String msg) {
		super(msg);
		this.code = code;
		this.args = args;
	}

	public ProgramException(String code, String msg, Throwable e) {
		super(msg, e);
		this.code = code;
	}

	public ProgramException(String code, Object[] args, String msg,
			Throwable e) {
		super(msg, e);
		this.code = code;
		this.args = args;
	}

	public String getCode() {
		return code;
	}

	public Object[] getArgs() {
		return args;
	}

	/**
	 * Arguments can be attached after construction, so they may still be null on any instance.
	 */
	public void setArgs(Object[] args) {
		this.args = args;
	}
}
