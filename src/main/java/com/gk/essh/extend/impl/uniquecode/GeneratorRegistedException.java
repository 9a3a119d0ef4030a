/*
 * Checked exception raised by ResourceCodeFactory.registGenerator when a type identifier is
 * already taken; its constructors only pass message and cause to Exception.
 */
package com.gk.essh.extend.impl.uniquecode;

public class GeneratorRegistedException extends Exception {

	private static final long serialVersionUID = 7606191958807771992L;

	public GeneratorRegistedException() {
		super();
	}

	/**
	 * @param cause
	 */
	public GeneratorRegistedException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message
	 */
	public GeneratorRegistedException(String message) {
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public GeneratorRegistedException(String message, Throwable cause) {
		super(message, cause);
	}

}
