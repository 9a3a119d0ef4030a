/*
 * Unchecked exception that carries a negative numeric error code with the message or cause, so
 * callers can branch on getErrorCode instead of parsing text.
 */
package com.gk.sys.sws.core.hpp.exception;

/**
* Hpp异常
* 错误码取值:-1~ INTEGER.MIN_VALUE;
*/
public class HppException extends RuntimeException {
	
	private static final long serialVersionUID = 1196084256784598239L;
	
	public static final int BAD_MESSAGE = -1; //非法消息格式;
	public static final int BAD_REQUEST_DATA = -2; //参数错误;
	public static final int BAD_REQUEST_PROTO = -3; //proto声明编译出错;
	public static final int SERVICE_NOT_FOUND = -4; //服务未实现;
	public static final int METHOD_NOT_FOUND = -5; //服务方法未实现;
	public static final int RPC_ERROR = -6; //服务方法执行出错;
	public static final int RPC_FAILED = -7; //服务执行结果为失败;
	/**
	 * Set only by the constructors; nothing checks that the value lies in the documented negative
	 * range.
	 */
	private int errorCode;
	
	public HppException(int code, String message) {
		super(message);
		this.errorCode = code;
	}
	
	public HppException(int code, Exception e) {
		super(e);
		this.errorCode = code;
	}

	public int getErrorCode() {
		return errorCode;
	}

}
