/*
 * Notify exception that HttpNotifier throws when sending hits any I/O error.
 */
package com.gk.essh.core.notify.exception;

public class SendNotifyTimeOutException extends NotifyException{

	private static final long serialVersionUID = 1L;

}
