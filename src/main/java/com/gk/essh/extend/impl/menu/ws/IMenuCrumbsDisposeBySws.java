/*
 * Contract for looking up the menu function id that matches a context path and page URL.
 */
package com.gk.essh.extend.impl.menu.ws;

public interface IMenuCrumbsDisposeBySws {
	
	public String getFunctionForCrumbs(String contentPath,String pageUrl);

}
