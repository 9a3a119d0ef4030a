/*
 * Management interface that reports, as a string, which lock mode is in use.
 */
package com.gk.essh.monitor.mbean.lock;

public interface ILockMBean {
	public String getLockMode();
}
