package com.gk.essh.extend.impl.notify.ws;

public class NotifyPersistenceFailureException extends RuntimeException {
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
	 * <p>Constructor for NotifyPersistenceFailureException.</p>
	 */
	public NotifyPersistenceFailureException() {
	}

	/**
	 * <p>Constructor for NotifyPersistenceFailureException.</p>
	 *
	 * @param msg a {@link java.lang.String} object.
	 * @param cause a {@link java.lang.Throwable} object.
	 */
	public NotifyPersistenceFailureException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * <p>Constructor for NotifyPersistenceFailureException.</p>
	 *
	 * @param msg a {@link java.lang.String} object.
	 */
	public NotifyPersistenceFailureException(String msg) {
		super(msg);
	}

	/**
	 * <p>Constructor for NotifyPersistenceFailureException.</p>
	 *
	 * @param cause a {@link java.lang.Throwable} object.
	 */
	public NotifyPersistenceFailureException(Throwable cause) {
		super(cause);
	}
}
