/*
 * Tracks targets whose callers wait for a database lock, as DBLockBuilder uses it.
 */
package com.gk.essh.core.lock.db;

public interface IDBLockNotifyQueue {

    void add(Object target);

    void remove(Object target);

}
