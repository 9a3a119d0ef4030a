/*
 * Checked exception for template errors, offering the four standard message and cause constructors
 * of Exception.
 */
package com.gk.essh.extend.impl.batch;

public class TemplateErrorException extends Exception {

    private static final long serialVersionUID = 2075063603502201171L;

    public TemplateErrorException() {
        super();
    }

    public TemplateErrorException(Throwable cause) {
        super(cause);
    }

    public TemplateErrorException(String msg) {
        super(msg);
    }

    public TemplateErrorException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
