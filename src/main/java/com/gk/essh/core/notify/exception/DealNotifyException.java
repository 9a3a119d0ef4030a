/*
 * Notify exception subtype that adds no fields, message or constructors of its own.
 */
package com.gk.essh.core.notify.exception;

public class DealNotifyException extends NotifyException{

	private static final long serialVersionUID = 1L;

}
