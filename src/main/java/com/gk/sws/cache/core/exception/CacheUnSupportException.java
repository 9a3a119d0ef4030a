/*
 * Checked exception raised when a cache lacks a requested feature; its only constructor always
 * sets the same fixed message, with no cause.
 */
package com.gk.sws.cache.core.exception;

/**
 * 
 *缓存不支持异常
 */
public class CacheUnSupportException extends Exception {

	private static final long serialVersionUID = -5855107608392375534L;


	public CacheUnSupportException() {
		super("缓存不支持功能！");
	}

}
