/*
 * Checked exception for failures while building a cache, made from a wrapped exception or a
 * message.
 */
package com.gk.sws.cache.core.exception;

public class CacheBuildException extends Exception {

	private static final long serialVersionUID = -553094351046307574L;

	public CacheBuildException(Exception exception) {
		super(exception);
	}

	public CacheBuildException(String errMsg) {
		super(errMsg);
	}

}
