/*
 * Resolves the menu code for a request path by asking the crumbs service, with an optional
 * in-memory cache. The cache is switched on by configuration and keyed by context path plus
 * servlet path.
 */
package com.gk.essh.extend.impl.menu;

import com.gk.essh.extend.impl.menu.ws.IMenuCrumbsDisposeBySws;
import com.gk.essh.www.action.IMenuHelper;
import com.sys.core.util.cm.ConfigManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MenuHelper implements IMenuHelper {
	private IMenuCrumbsDisposeBySws menuCrumbsDisposeBySws;

	private final Map<String, String> menuCache = new ConcurrentHashMap<String, String>();
	/**
	 * Read once when the class loads, so a configuration change needs a restart, and the switch
	 * applies to every instance.
	 */
	private static boolean isMemory = false;
	
	static {
		String isMemoryStr = ConfigManager.getConfiguration("menu-helper", "menuhelper.isMemory");
		if ("true".equals(isMemoryStr)) {
			isMemory = true;
		}
	}

	/**
	 * For example, "/app" and "/page.do" give the key "/app/page.do". A cache hit skips the remote
	 * call entirely.
	 */
	public String getMenuCode(String contextPath, String servletPath,
			int serverPort) {
		String url = contextPath+servletPath;
		String menuCode = null;
		if((isMemory)){
			menuCode = this.menuCache.get(url);
			if(menuCode != null){
				return menuCode;
			}
		}
		menuCode = this.menuCrumbsDisposeBySws.getFunctionForCrumbs(contextPath,servletPath);
		// A null service reply becomes "" and is never cached, so such paths are queried again on
		// every request.
		if(menuCode == null){
			return "";
		}else{
			if((isMemory)){
				// a "0" menu code is returned but not cached
				if("0".equals(menuCode)){
					return menuCode;
				}
				this.menuCache.put(url, menuCode);
			}
			return menuCode;
		}
	}

	public void setMenuCrumbsDisposeBySws(
			IMenuCrumbsDisposeBySws menuCrumbsDisposeBySws) {
		this.menuCrumbsDisposeBySws = menuCrumbsDisposeBySws;
	}

	/**
	 * Returns the live map rather than a copy, so a caller can clear or edit the cache directly.
	 */
	public Map<String, String> getMenuCacheInMemory() {
		return menuCache;
	}

}
