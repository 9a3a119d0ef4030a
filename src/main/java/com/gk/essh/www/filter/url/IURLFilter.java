package com.gk.essh.www.filter.url;

public interface IURLFilter {

	/**
	 * 判断uri是否需要被过滤
	 * @param uri
	 * @return true:忽略   false:不忽略
	 */
	public boolean isIgnoreURL(String uri);
	
	/***
	 * 判断当前用户权限
	 * @param uri
	 * @param userId
	 * @return true:有权限   false:无权限
	 */
	public boolean canAccess(String uri, String userId);
	
	public String getResultURL(String uri);
}
