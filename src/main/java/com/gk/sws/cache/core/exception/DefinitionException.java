/*
 * Unchecked error for bad definitions. The cause-only constructor supplies a fixed message saying
 * that the xml file definition is wrong.
 */
package com.gk.sws.cache.core.exception;

public class DefinitionException extends RuntimeException {

	private static final long serialVersionUID = 7723980521228263691L;

	public DefinitionException(String msg, Throwable throwable) {
		super(msg, throwable);
	}

	public DefinitionException(String msg) {
		super(msg);
	}

	public DefinitionException(Throwable throwable) {
		super("xml文件定义错误", throwable);
	}

}
