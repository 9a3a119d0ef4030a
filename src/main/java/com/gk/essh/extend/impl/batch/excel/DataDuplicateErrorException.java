/*
 * Checked exception that carries a field name and a value alongside the usual message and cause.
 * Each standard Exception constructor form comes in a version with and a version without the
 * field/value pair. Setters let code that catches the exception fill in or replace the pair later.
 */
package com.gk.essh.extend.impl.batch.excel;

public class DataDuplicateErrorException extends Exception {

	private static final long serialVersionUID = 7606191958807771992L;
	private String field;
	private Object value;
	/**
	 * Message, cause, field and value all stay null.
	 */
	public DataDuplicateErrorException() {
	   
	}
	public DataDuplicateErrorException(String field, Object value) {
		super();
		this.field = field;
		this.value = value;
	}

	/**
	 * Field and value stay null; the inherited message becomes cause.toString(), or null when
	 * cause is null.
	 */
	public DataDuplicateErrorException(Throwable cause) {
		super(cause);
	}

	public DataDuplicateErrorException(Throwable cause, String field, Object value) {
		super(cause);
		this.field = field;
		this.value = value;
	}

	public DataDuplicateErrorException(String message) {
		super(message);
	}

	public DataDuplicateErrorException(String message, String field, Object value) {
		super(message);
		this.field = field;
		this.value = value;
	}

	public DataDuplicateErrorException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataDuplicateErrorException(String message, Throwable cause, String field, Object value) {
		super(message, cause);
		this.field = field;
		this.value = value;
	}

	public String getField() {
		return field;
	}

	/**
	 * Field and value are mutable, so a catcher can attach them after construction.
	 */
	public void setField(String field) {
		this.field = field;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
