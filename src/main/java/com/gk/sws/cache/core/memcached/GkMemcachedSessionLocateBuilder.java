/*
 * Chooses which xmemcached session locator a cluster gets, based only on which server lists its
 * configuration holds. A non-empty backup server map wins, then a non-empty SESSION list in the
 * main server map, and the next-node locator is used when neither is present.
 */
package com.gk.sws.cache.core.memcached;

import com.gk.sws.cache.core.common.CacheConstants;
import com.gk.sws.cache.core.memcached.cluster.MemcachedCluster;
import com.gk.sws.cache.core.memcached.locator.BackLonelyMemcachedSessionLocator;
import com.gk.sws.cache.core.memcached.locator.BackNextNodeMemcachedSessionLocator;
import com.gk.sws.cache.core.memcached.locator.BackSessionLonlyMemcachedSessionLocator;

import net.rubyeye.xmemcached.MemcachedSessionLocator;

/**
 * gemini的memcached节点选择生成
 */
public class GkMemcachedSessionLocateBuilder {

	public static MemcachedSessionLocator build(MemcachedCluster config){
		MemcachedSessionLocator sessionLocator = null;
		// A null backup map and an empty one both count as no backups, so only a map with at least
		// one entry selects this locator.
		if(config.getBackupServerMap()!=null && config.getBackupServerMap().size()>0){
			sessionLocator = new BackLonelyMemcachedSessionLocator(config);
		}else {
			// Only reached without backups; a null or empty SESSION list falls through to the
			// next-node locator.
			if(config.getServerMap().get(CacheConstants.DATA_TYPE.SESSION)!=null&&config.getServerMap().get(CacheConstants.DATA_TYPE.SESSION).size()>0){
				sessionLocator = new BackSessionLonlyMemcachedSessionLocator(config);
			}else{
				sessionLocator  = new BackNextNodeMemcachedSessionLocator(config);
			}
		}
		return sessionLocator;
	}
}
