/*
 * Checked exception with an optional message and cause, so callers must catch or declare it.
 */
package com.gk.sws.cache.manager;

public class DataLoadException extends Exception {
	private static final long serialVersionUID = 7606191958807771992L;

	public DataLoadException() {
	}

	/**
	 * Throwable sets the message from the cause's toString when the cause is non-null.
	 */
	public DataLoadException(Throwable e) {
		super(e);
	}

	public DataLoadException(String msg) {
		super(msg);
	}
	
	public DataLoadException(String msg, Throwable e) {
		super(msg, e);
	}
}
