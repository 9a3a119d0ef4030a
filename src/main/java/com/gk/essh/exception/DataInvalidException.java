/*
 * Exception for invalid business data. Each constructor passes its code, its optional String[]
 * arguments, message and cause straight to ProgramException, and the class adds no state of its
 * own.
 */
package com.gk.essh.exception;

/**
 * 业务数据无效非法异常
 * 
 * 
 */
public class DataInvalidException extends ProgramException {

	private static final long serialVersionUID = 1L;
	public DataInvalidException(String code) {
		super(code);
	}
	public DataInvalidException(String code, String[] args) {
		super(code, args);
	}
	public DataInvalidException(String code, Throwable e) {
		super(code, e);
	}
	public DataInvalidException(String code, String[] args, Throwable e) {
		super(code, args, e);
	}
	/**
	 * A bare null as the second argument matches the String, String[] and Throwable overloads, so
	 * the call needs a cast to compile.
	 */
	public DataInvalidException(String code, String msg) {
		super(code, msg);
	}
	public DataInvalidException(String code, String[] args, String msg) {
		super(code, args, msg);
	}
	public DataInvalidException(String code, String msg, Throwable e) {
		super(code, msg, e);
	}
	public DataInvalidException(String code, String[] args, String msg,
			Throwable e) {
		super(code, args, msg, e);
	}
	
	

}
