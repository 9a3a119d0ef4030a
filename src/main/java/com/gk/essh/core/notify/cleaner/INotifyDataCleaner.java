/*
 * Contract for components that expose one no-argument clean() operation.
 */
package com.gk.essh.core.notify.cleaner;

public interface INotifyDataCleaner {
	public void clean();

}
