/*
 * Unchecked root of the notify exceptions, declaring only its serial version.
 */
package com.gk.essh.core.notify.exception;

public class NotifyException extends RuntimeException{

	private static final long serialVersionUID = 1L;

}
