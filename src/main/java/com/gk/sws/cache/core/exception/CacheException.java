/*
 * Unchecked cache failure, made from a wrapped throwable or a message.
 */
package com.gk.sws.cache.core.exception;

public class CacheException extends RuntimeException {

	private static final long serialVersionUID = -7888299123545915822L;

	public CacheException(Throwable exception) {
		super(exception);
	}

	public CacheException(String msg) {
		super(msg);
	}

}
