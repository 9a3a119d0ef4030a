/*
 * Unchecked exception for DAO setup failures, wrapping a cause or carrying a message.
 */
package com.gk.sys.sws.core.db.exception;

public class DaoInitException extends RuntimeException {
    private static final long serialVersionUID = 1572782410353977650L;

    public DaoInitException(Exception e) {
        super("Dao init exception", e);
    }
    
    public DaoInitException(String msg) {
        super(msg);
    }
}
