/*
 * Contract for asking a remote service whether a user may open a menu.
 */
package com.gk.essh.extend.impl.urlfilter.ws;

/**
 * 根据UMCC验证用户菜单权限
 */
public interface IMenuCheckBySws {
	
	public boolean checkMenu(String menuCode, long userId, String appType);

}
