/*
 * Checked exception thrown while parsing table configuration, for example a missing entity class
 * attribute or a malformed column; it only passes message and cause to Exception.
 */
package com.gk.essh.extend.impl.batch;

public class ConfigurationErrorException extends Exception {

    private static final long serialVersionUID = 7606191958807771992L;

    public ConfigurationErrorException() {
        super();
    }

    public ConfigurationErrorException(Throwable cause) {
        super(cause);
    }

    public ConfigurationErrorException(String message) {
        super(message);
    }

    public ConfigurationErrorException(String message, Throwable cause) {
        super(message, cause);
    }


}
