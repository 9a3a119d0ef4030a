/*
 * Checked exception that NotifyManager.createNotifier throws when an event name is already
 * registered; registerListener catches it and treats the event as existing.
 */
package com.gk.essh.core.notify;

public class NotifierRegistedException extends Exception {
    private static final long serialVersionUID = 7606191958807771992L;

    public NotifierRegistedException() {
        super();
    }

    public NotifierRegistedException(Throwable e) {
        super(e);
    }

    public NotifierRegistedException(String msg) {
        super(msg);
    }

    public NotifierRegistedException(String msg, Throwable e) {
        super(msg, e);
    }
}
