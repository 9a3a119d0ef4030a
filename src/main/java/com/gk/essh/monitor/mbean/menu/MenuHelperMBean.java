/*
 * Exposes an injected IMenuHelper's menu code cache and lookups through a management interface. No
 * helper is set until setMenuHelper is called. Until then, the map and lookup methods return null
 * and clearing reports success.
 */
package com.gk.essh.monitor.mbean.menu;

import com.gk.essh.www.action.IMenuHelper;

import java.util.Map;

/**
 *菜单辅助信息
 */
public class MenuHelperMBean  implements IMenuHelperMBean {

	private IMenuHelper menuHelper;
	
	@Override
	public Map<String, String> getMenuCodeMapInMemory() {
		if(menuHelper==null)
			return null;
		
		return menuHelper.getMenuCacheInMemory();
	}

	@Override
	public boolean clearMenuCacheInMemory() {
		// Clears whatever map the helper hands back. It returns true both when it clears and when
		// there is no helper or map.
		final Map<String, String> map=getMenuCodeMapInMemory();
		if(map==null)
			return true;
		
		map.clear();
		
		return true;
	}

	@Override
	public String getMenuCode(String paramString) {
		if(menuHelper==null)
			return null;
		
		// Asks the helper itself for the code. getMenuCodeInMemory, by contrast, only reads the
		// map that is already cached.
		return menuHelper.getMenuCode(null,paramString,0);
	}

	@Override
	public String getMenuCodeInMemory(String paramString) {
		final Map<String, String> map=getMenuCodeMapInMemory();
		if(map==null)
			return null;
		
		return map.get(paramString);
	}

	public void setMenuHelper(IMenuHelper menuHelper) {
		this.menuHelper = menuHelper;
	}

}
