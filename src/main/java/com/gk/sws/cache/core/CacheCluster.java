/*
 * Defines the common view of a configured cache cluster, plus a Builder that picks the concrete
 * cluster class from the cluster's type setting. The Builder derives the key prefix from the
 * cluster name. It then passes the whole Properties object and that prefix to the chosen class,
 * which reads its own settings.
 */
package com.gk.sws.cache.core;

import com.gk.sws.cache.core.coherence.cluster.PropertiesCoherenceCluster;
import com.gk.sws.cache.core.exception.DefinitionException;
import com.gk.sws.cache.core.memcached.cluster.PropertiesMemcachedCluster;

import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract interface CacheCluster {

	static final Logger log = LoggerFactory.getLogger(CacheCluster.class);

	/**
	 * 集群配置的前缀
	 */
	static final String CACHE_CLUSTER = "cache.cluster";
	static final String POINT = ".";
	static final String SPLIT = ",";
	/**
	 * 集群类型的键
	 */
	static final String CACHE_TYPE = "type";

	/**
	 * 集群部署路径前缀
	 */
	static final String DEPLOY_PREFIX = "cache.deploy.";

	static final String CacheCluster_MEMCACHED = "memcached";
	static final String CacheCluster_COHERENCE = "coherence";

	public String getCacheName();

	public  List<String> getDeploys();

	/**
	 * 
	 * @Description 构建集群
	 */
	static class Builder {

		/**
		 * 
		 * @Description 构建集群
		 */
		public static CacheCluster build(Properties properties,
				String clusterName) {
			CacheCluster cacheCluster = null;
			
			// A cluster name of " COMM " gives the prefix cache.cluster.COMM and the type key
			// cache.cluster.COMM.type.
			String prefix = CacheCluster.CACHE_CLUSTER + CacheCluster.POINT
					+ clusterName.trim();					

			String typeKey = prefix + CacheCluster.POINT
					+ CacheCluster.CACHE_TYPE;
			
			// A missing type becomes an empty string, which matches neither type and falls through
			// to the exception below.
			String type = StringUtils.trimToEmpty((String)properties.get(typeKey));

			// The comparison ignores case, so Coherence or MEMCACHED are accepted too.
			if (CacheCluster_COHERENCE.equals(type.toLowerCase(Locale.ENGLISH))) {
				cacheCluster = new PropertiesCoherenceCluster(properties,prefix);				
			} else if (CacheCluster_MEMCACHED.equals(type.toLowerCase(Locale.ENGLISH))) {
				cacheCluster = new PropertiesMemcachedCluster(properties, prefix);				
			} else {
				throw new DefinitionException( "集群类型(type)错误");
			}
			if (log.isDebugEnabled()) {
				log.debug(prefix + ",该集群解析完成,集群类型为:" + type);
			}
			return cacheCluster;
			}
		}

}
