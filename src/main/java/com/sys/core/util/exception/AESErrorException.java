package com.sys.core.util.exception;

public class AESErrorException extends Exception {
	private static final long serialVersionUID = 7606191958807771992L;

	/** Creates a new instance of <code>AESErrorException</code> without detail message. */
    public AESErrorException() {
    }

    /** Constructs an instance of <code>AESErrorException</code> with the specified cause.
     * @param t the cause
     */
    public AESErrorException(Throwable t) {
        super(t);
    }

    /** Constructs an instance of <code>AESErrorException</code> with the specified detail message.
     * @param msg the detail message.
     */
    public AESErrorException(String msg) {
        super(msg);
    }

    /** Constructs an instance of <code>AESErrorException</code> with the specified detail message.
     * @param msg the detail message.
     * @param t the cause
     */
    public AESErrorException(String msg, Throwable t) {
        super(msg, t);
    }
}
