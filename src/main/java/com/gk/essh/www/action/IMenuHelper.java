package com.gk.essh.www.action;

import java.util.Map;

/**
 * Interface define get MenuCode logic define
 */
public interface IMenuHelper {
        public String getMenuCode(String contextPath, String menuUrl, int servletPort);
        public Map<String,String> getMenuCacheInMemory();
}
