/*
 * Unchecked exception that can carry a ResultCode alongside the message and optional cause; the
 * two constructors without a ResultCode leave it null until setResultCode is called, so callers of
 * getResultCode must allow for null.
 */
package com.gk.sys.sws.core.exception;

public class SwsWsException extends RuntimeException {
    private static final long serialVersionUID = -7434465100569743295L;
    private ResultCode resultCode;
    public SwsWsException(ResultCode resultCode,String message, Throwable cause) {
        super(message, cause);
        this.resultCode = resultCode;
    }

    public SwsWsException(ResultCode resultCode,String message) {
        super(message);
        this.resultCode = resultCode;
    }

    public SwsWsException(String message) {
        super(message);
    }

    public SwsWsException(String message, Throwable cause) {
        super(message, cause);
    }

	public ResultCode getResultCode() {
		return resultCode;
	}

	public void setResultCode(ResultCode resultCode) {
		this.resultCode = resultCode;
	}
	
	
}
