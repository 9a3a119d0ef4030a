/*
 * Checked exception for FTP operations that can carry an FTPErrorCode; no constructor sets the
 * code, so callers attach it afterwards through setErrorCode.
 */
package com.sys.core.util.ftp;

public class FTPException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null unless setErrorCode is called.
     */
    private FTPErrorCode errorCode;


    public FTPException(String message) {
        super(message);

    }

    public FTPException(Exception e) {
        super(e);
    }

    public FTPException(String message, Exception e) {
        super(message, e);
    }


    public FTPErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(FTPErrorCode errorCode) {
        this.errorCode = errorCode;
    }

}
