/*
 * Holds one process-wide CacheConnect, built on first use, and forwards lookups by deployment id
 * to it. Every public method first calls createClient when the instance is missing. A blank
 * deployment id falls back to the default deployment.
 */
package com.gk.sws.cache.core;

import com.gk.sws.cache.core.exception.CacheConnectException;
import com.gk.sws.cache.core.tools.StringUtil;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheConnectFactory {

	protected final static Logger log = LoggerFactory
			.getLogger(CacheConnectFactory.class);
	
	private static CacheConnect cacheConnect;
	
	private static String configFile;
	
	/**
	 * 
	 * @Description createClient
	 */
	private synchronized static void createClient(){
		// The second null check inside the synchronized method stops two threads that both saw
		// null from building twice. A non-blank configFile path is used; otherwise Builder.build()
		// chooses the file.
		if(cacheConnect == null){
			if(StringUtils.isNotBlank(configFile)){
				cacheConnect = CacheConnect.Builder.build(configFile);
			}else{
				cacheConnect = CacheConnect.Builder.build();
			}
		}
	}
	
	
	public static IGkCache getCache() throws CacheConnectException{
		return CacheConnectFactory.getCache((String)null);
	}
	
	public static IGkCache getCache(String deployId) throws CacheConnectException{
		if(cacheConnect == null){
			createClient();
		}
		if(StringUtil.isBlank(deployId)){
			deployId = getDefaultDeployId();
		}
		return cacheConnect.getCacheClient(deployId);
	}
	
	public static String getDefaultDeployId(){
		if(cacheConnect==null){
			createClient();
		}
		return cacheConnect.getDefaultDeployId();
	}
	
	public static String getDeployName(){
		if(cacheConnect==null){
			createClient();
		}
		// Returns the value of the default deployment's cache.deploy. key, not its id.
		return cacheConnect.getDeployMap().get(getDefaultDeployId());
	}
	
	public static String getDeployName(String deployId){
		if(cacheConnect==null){
			createClient();
		}
		if(StringUtil.isBlank(deployId)){
			deployId = getDefaultDeployId();
		}
		return cacheConnect.getDeployMap().get(deployId);
	}
	
	public static CacheCluster getCacheCluster(String deployId){
		if(cacheConnect==null){
			createClient();
		}
		if(StringUtil.isBlank(deployId)){
			deployId = getDefaultDeployId();
		}
		return cacheConnect.getDeployCacheClusterMap().get(deployId);
	}
	
}
