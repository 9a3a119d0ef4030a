/*
 * Builds the log text for cache operations: genLog joins the operation, key and value, writing
 * NO_VALUE for a null value, e.g. "Get key:a; value:NO_VALUE".
 */
package com.gk.sws.cache.core.cacheclient;

import com.gk.sws.cache.core.IGkCache;

public abstract class AbstractCacheClient implements IGkCache {
	
	public String genLog(String operate,String key,Object obj){
		StringBuffer sb=new StringBuffer();
		sb.append(operate).append(" ");
		sb.append("key:").append(key).append("; ");
		sb.append("value:");
		if(obj!=null){
			sb.append(obj.toString());
		}else{
			sb.append("NO_VALUE");
		}
		return sb.toString();
	}
	
}
