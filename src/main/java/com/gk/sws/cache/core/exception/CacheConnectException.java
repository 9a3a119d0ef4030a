/*
 * Checked exception for cache connection failures, made from a wrapped exception or a message.
 */
package com.gk.sws.cache.core.exception;

public class CacheConnectException extends Exception {

	private static final long serialVersionUID = -4626332363396054156L;

	public CacheConnectException(Exception exception) {
		super(exception);
	}

	public CacheConnectException(String msg) {
		super(msg);
	}

}
