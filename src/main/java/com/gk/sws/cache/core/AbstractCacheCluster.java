/*
 * Reads one cluster's settings from a Properties object under a caller-given prefix, and keeps the
 * cluster name and its list of deployment names for subclasses. The constructor does all the
 * parsing, so getCacheName and getDeploys just return what it found.
 */
package com.gk.sws.cache.core;

import com.gk.sws.cache.core.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractCacheCluster implements CacheCluster {
	public final static String CACHE_NAME = "name";
	public final static String CACHE_DEPLOY = "deploy";
	
	protected List<String> deploys;
	
	protected Map<String, String> deployMaps;
	
	protected String cacheName;

	private String prefix;

	/**
	 * Keys are the prefix, a dot and the type: prefix cache.cluster.COMM with type name gives
	 * cache.cluster.COMM.name.
	 */
	protected String getKey(String type) {
		return prefix + "." + type;
	}

	protected String getValue(Properties xml, String type) {
		return StringUtil.trimToNull((String) xml.getProperty(getKey(type)));
	}

	public AbstractCacheCluster(Properties properties, String prefix) {
		this.prefix = prefix;
		this.cacheName = this.getValue(properties, CACHE_NAME);// 集群名称
 

		String deploysValue = this.getValue(properties, CACHE_DEPLOY);

		// With no deploy entry the constructor stops here, and deploys stays null.
		if (deploysValue == null)
			return;
		
		// 部署文件
		String[] deploysSplit = StringUtils.split(deploysValue,
				(","));
		this.deploys = new ArrayList<String>();

		this.deployMaps = new HashMap<String, String>();
		for (String deploy : deploysSplit) {
			
			// Each listed name must also have its own cache.deploy. entry, such as
			// cache.deploy.ebus. The first empty one ends parsing, and only the names accepted
			// before it are kept.
			String deployTemp = (String) properties
					.get(CacheCluster.DEPLOY_PREFIX + deploy);
			
			/*	1,校验集群的部署路径是否存在 
			 * 	2,若不存在,则直接返回
			 * */
			if (StringUtil.isEmpty(deployTemp))
				return;

			deploys.add(deploy);
		}

	}
	public String getCacheName() {
		return this.cacheName;
	}


	public List<String> getDeploys() {
		return this.deploys;
	}


}
