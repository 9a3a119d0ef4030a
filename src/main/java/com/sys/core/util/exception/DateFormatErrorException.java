package com.sys.core.util.exception;

public class DateFormatErrorException extends Exception {
	private static final long serialVersionUID = 7606191958807771992L;

	/** Creates a new instance of <code>DateFormatErrorException</code> without detail message. */
    public DateFormatErrorException() {
    }

    /** Constructs an instance of <code>DateFormatErrorException</code> with the specified cause.
     * @param t the cause
     */
    public DateFormatErrorException(Throwable t) {
        super(t);
    }

    /** Constructs an instance of <code>DateFormatErrorException</code> with the specified detail message.
     * @param msg the detail message.
     */
    public DateFormatErrorException(String msg) {
        super(msg);
    }

    /** Constructs an instance of <code>DateFormatErrorException</code> with the specified detail message.
     * @param msg the detail message.
     * @param t the cause
     */
    public DateFormatErrorException(String msg, Throwable t) {
        super(msg, t);
    }
}
