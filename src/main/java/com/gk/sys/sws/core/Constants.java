/*
 * Shared names of the Spring context, cache connection and node configuration files, plus the two
 * codes that tell a common timed service from an NTP-based one.
 */
package com.gk.sys.sws.core;

/**
 * <p>Description: 全局常量</p >
 */
public class Constants {
	
    public static final String CONTEXT_CONFIG_LOCATION = "applicationContext.xml";
    
    public static final String CACHE_CONFIG_LOCATION = "cache-connect.properties";
    
    public static final String NODE_CONFIG_FILE = "node-config.xml";
    
    /**常规定时服务**/
	public static final int SERVICE_TIMING_TYPE_COMMON =1;
	
	
	/**ntp版定时服务**/
	public static final int SERVICE_TIMING_TYPE_NTP =2;
}
