/*
 * Lookup contract for View entries by code or by group, with parent-filtered and "All" list
 * variants.
 */
package com.gk.essh.www.action;

import java.util.List;
import java.util.Map;

public interface IViewHelper {
	/**
	 * One map per thread; nothing in this type sets or clears it.
	 */
	public static final ThreadLocal<Map<String, String>> VALUE_CACHE = new ThreadLocal<Map<String, String>>();
	
	public String getView(String group, String code);
	public View get(String code);
	public List<View> list(String group);
	public List<View> list(String group, String parentId) ;
	public List<View> listAll(String group);
	public List<View> listAll(String group, String parentId);
}
