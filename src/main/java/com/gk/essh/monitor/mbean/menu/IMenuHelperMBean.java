/*
 * Declares the management operations for reading, querying and clearing the cached menu codes.
 */
package com.gk.essh.monitor.mbean.menu;

import java.util.Map;

public interface IMenuHelperMBean {
	public Map<String, String> getMenuCodeMapInMemory();

	public boolean clearMenuCacheInMemory();

	public String getMenuCode(String paramString);

	public String getMenuCodeInMemory(String paramString);
}
