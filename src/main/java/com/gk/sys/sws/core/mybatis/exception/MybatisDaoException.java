/*
 * Signals a DAO-layer failure, passing a message and, optionally, the underlying cause straight to
 * SwsException.
 */
package com.gk.sys.sws.core.mybatis.exception;

import com.gk.sys.sws.core.exception.SwsException;

/**
 *<p>Title:异常类 </p>
 *<p>Description: DAO异常</p>
 */ 
public class MybatisDaoException extends SwsException {
	private static final long serialVersionUID = -4818710695806956389L;
	public MybatisDaoException(String message) {
		super(message);
	}

	public MybatisDaoException(String message, Throwable cause) {
		super(message, cause);
	}

}
