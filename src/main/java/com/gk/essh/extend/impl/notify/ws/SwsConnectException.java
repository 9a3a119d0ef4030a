package com.gk.essh.extend.impl.notify.ws;

public class SwsConnectException extends RuntimeException {
	private static final long serialVersionUID = 5578955963754171635L;
	private String code;

	/**
	 * <p>Getter for the field <code>code</code>.</p>
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public String getCode() {
		return code;
	}

	/**
	 * <p>Setter for the field <code>code</code>.</p>
	 *
	 * @param code a {@link java.lang.String} object.
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * <p>Constructor for SwsConnectException.</p>
	 */
	public SwsConnectException() {
	}

	/**
	 * <p>Constructor for SwsConnectException.</p>
	 *
	 * @param msg a {@link java.lang.String} object.
	 * @param cause a {@link java.lang.Throwable} object.
	 */
	public SwsConnectException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * <p>Constructor for SwsConnectException.</p>
	 *
	 * @param msg a {@link java.lang.String} object.
	 */
	public SwsConnectException(String msg) {
		super(msg);
	}

	/**
	 * <p>Constructor for SwsConnectException.</p>
	 *
	 * @param cause a {@link java.lang.Throwable} object.
	 */
	public SwsConnectException(Throwable cause) {
		super(cause);
	}
}
