/*
 * Shared constants for cache keys, data kinds, the configuration folder and match kinds.
 */
package com.gk.sws.cache.core.common;

public class CacheConstants {
	
	public static final String CACHE_STRING_START = "^";
	/**
	 * Placed between a key prefix and an entity key when the templates build cache keys.
	 */
	public static final String CACHE_STRING_END = "$";

	public enum DATA_TYPE{SESSION,TEMP,DB,FILE,OTHER};
	
	public static final String SESSION_NEW = "newcreate";
	
	public static final String CACHE_CONFIG_FOLDER = "conf";
	
	public static final String CACHE_KEY_STANDBY = "_&SB";
	
	public static final String CACHE_KEY_LIST = "_&LE";
	
	public enum MATCH_TYPE {EQ,NOT_EQ,LIKE,NOT_LIKE;}
}
