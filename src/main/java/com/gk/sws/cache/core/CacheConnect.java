/*
 * Turns a properties file into a table of named deployments, each bound to a cache cluster, and
 * hands out one cache client per deployment on request. Builder.build() chooses the file and
 * getProperties loads it. build(Properties) then scans the cache.deploy. keys, resolves each
 * deployment's cluster through CacheCluster.Builder and fills the package-private fields of a new
 * instance. getCacheClient later creates clients from those clusters on demand and keeps them in a
 * concurrent map.
 */
package com.gk.sws.cache.core;

import com.gk.sws.cache.core.cacheclient.MemcachedClient;
import com.gk.sws.cache.core.exception.CacheConnectException;
import com.gk.sws.cache.core.exception.DefinitionException;
import com.gk.sws.cache.core.memcached.cluster.MemcachedCluster;
import com.gk.sws.cache.core.tools.StringUtil;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.cm.ConfigManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName CacheConnect
 */
public class CacheConnect {

	protected final static Logger log = LoggerFactory
			.getLogger(CacheConnect.class);
	
	/**
	 * default
	 */
	public static final String	DEFAULT_DEPLOY = "default";
	
	/**
	 *  cache.deploy.
	 */
	public static final String	PRE_DEPLOY = "cache.deploy.";
	
	/**
	 * .cluster
	 */
	public static final String	SUF_CLUSTER = ".cluster";
	
	/**
	 * 构造器
	 * @Description CacheConnect
	 */
	public CacheConnect(){}
	
	/**
	 * 建造者
	 * @Description Builder
	 */
	public static class Builder {

		/**
		 * 默认配置文件路径
		 */
		private static final String DEFAULT_CONFIG_PATH = "classpath:cache-connect.properties";

		
		/**
		 * <p>System.properties || cache-connect.properties</p>
		 * @Description build
		 */
		public static CacheConnect build() throws DefinitionException{
			// The section read here only decides which file to load; its contents are not passed
			// on, and any failure reading it counts as an empty section.
			Map<String, String> map = null;
			try {
				map = ConfigManager.getSection("cache-connect");
			} catch (Exception e) {
				log.debug("no 'system.properties' file ->next read 'cache-connect.properties'");
			}
			// An empty or missing section loads classpath:cache-connect.properties; otherwise
			// classpath:system.properties is read.
			if(CollectionUtils.isEmpty(map)){
				return build(DEFAULT_CONFIG_PATH);
			}else{
				return build("classpath:system.properties");
			}
		}
		
		
		/**
		 * <p>根据指定的路径进行构建</p>
		 * @Description build
		 */
		public static CacheConnect build(String path) throws DefinitionException{
			Properties properties = getProperties(path);
			return build(properties);
		}
		
		/**
		 * @Description buildCluster
		 */
		public static CacheCluster buildCluster(Properties properties , String deployName) throws DefinitionException{
		
			/*2,校验集群名是否合格*/
			if (StringUtils.isBlank(deployName)) 
				throw new DefinitionException("集群(" + deployName
						+ "):不存在!");
			 

			/*3,集群信息解析*/ 
			CacheCluster cacheCluster = CacheCluster.Builder.build(properties, StringUtils.trim(deployName));

			/*4,返回集群信息*/
			return cacheCluster;
		
		}

		
		/**
		 * 
		 * @Description build
		 */
		@SuppressWarnings("rawtypes")
		public static CacheConnect build(Properties properties) throws DefinitionException {
			if (properties == null) {
				throw new DefinitionException("properties 文件不存在或读取错误!");
			}
			
			String defaultDeploy = DEFAULT_DEPLOY;	
			Set<Object> keySet = properties.keySet();
			
			// A file that could not be read arrives here as an empty Properties object from
			// getProperties and is rejected by this check.
			if (keySet == null || keySet.isEmpty()) 
				throw new DefinitionException("properties 文件不能为空!");

			/*1,获取deloy配置*/
			Map<String, String> deployMap = new HashMap<String, String>();//部署信息Map
			Map<String, CacheCluster> deployCacheClusterMap = new HashMap<String, CacheCluster>();//部署信息对应的集群信息Map
			
			Iterator<Object> keyIt = keySet.iterator();
			Object temp = null;
			String tempKey = null;
			String tempKeyEnd = null;//当期key切割处理后的末尾子串
			String cacheClusterName = null;//临时集群名(下标)
			int preDeployLength = PRE_DEPLOY.length();//前缀长度
			
			
			while (keyIt.hasNext()) {
				/*0,key值过滤*/
				temp = keyIt.next();
				tempKey = (String) temp;
				if (tempKey.indexOf(PRE_DEPLOY) != 0)	//若不是以cache.deploy.开头则略过
					continue;
				
				/*cache.deploy.开头的key值,将进行解析*/
				tempKeyEnd = tempKey.substring(preDeployLength);
			
				// Only single-segment names count as deployments. cache.deploy.ebus yields ebus,
				// but cache.deploy.ebus.cluster has a dot in its tail and cache.deploy. has an
				// empty tail, so both are skipped. The cluster name is read from the sibling
				// .cluster key; if that key is absent, buildCluster receives null and throws,
				// which aborts the whole build.
				if (tempKeyEnd.indexOf(".") > -1 || tempKeyEnd.length()<1)//若配置为cache.deploy.ebus.cluster=COMM_CLUSTER	
					continue;			
					
				/*1,获取集群名称,并判断集群*/
				cacheClusterName = (String)properties.get(tempKey + SUF_CLUSTER);

				/*2,获取部署名称(节点名称)及其对应文件存放位置*/
				deployMap.put(tempKeyEnd, (String)properties.get(tempKey));
			
				/*3,cluster信息并存入Cluster容器*/
				deployCacheClusterMap.put(tempKeyEnd, buildCluster(properties,cacheClusterName));
			}
			
			// A deployment named default is required, because the no-argument getCacheClient and
			// the factory fall back to it.
			if(deployMap.get(defaultDeploy)==null)
				throw new DefinitionException(DEFAULT_DEPLOY+":配置错误!");
			
			/*5,构建返回*/
			CacheConnect cacheConnect = new CacheConnect();
			cacheConnect.defaultDeploy = defaultDeploy;
			cacheConnect.deployCacheClusterMap = deployCacheClusterMap;
			cacheConnect.deployMap = deployMap;
			return cacheConnect;
			
		}
		
		
		/**
		 * @Description 获取properties
		 */
		private static Properties getProperties(String path) {
			Properties properties = new Properties();
			InputStream input = null;
			try {
				// A blank path falls back to the default classpath file.
				if(StringUtil.isBlank(path)){//若为空,则读,默认的cache-connect.properties
					path = DEFAULT_CONFIG_PATH;
				}
				// Paths starting with classpath: are loaded through the class loader with the
				// prefix removed. file: paths and plain paths are URL-decoded as UTF-8 before
				// opening, so %20 becomes a space.
				if(path.indexOf("classpath:") == 0){
					input = CacheConnect.class.getClassLoader().getResourceAsStream(
							path.substring("classpath:".length()));
				}else if(path.indexOf("file:") == 0){
					input = new FileInputStream(URLDecoder.decode(path.substring("file:".length()),"utf-8"));
				}else{
					input = new FileInputStream(URLDecoder.decode(path,"utf-8"));
				}
				properties.load(input);
			} catch (FileNotFoundException e) {
				// Load failures are only logged; the empty Properties returned afterwards makes
				// build(Properties) throw.
				log.error(".properties文件不存在!");
			} catch (IOException e) {
				log.error(".properties文件获取IO异常");
			}finally{
				if(input!=null){
					try {
						input.close();
					} catch (IOException e) {
						log.error(".properties文件关闭IO异常");
					}
				}
			}
			return properties;
		}
		
	}
	
	/**
	 * Each deployment's client is created on its first request and reused afterwards.
	 */
	private ConcurrentMap<String, IGkCache> deployCacheClientMap = new ConcurrentHashMap<String, IGkCache>();//缓存对应的客户端,key-部署编号,value缓存客户端
	/**
	 * Name of the deployment used when none is given; build always sets it to default.
	 */
	String defaultDeploy;//默认部署文件
	List<CacheCluster> cacheClusterList;//集群列表
	Map<String, String> deployMap;//部署信息Map
	Map<String, CacheCluster> deployCacheClusterMap;//部署信息对应的集群信息Map
	
	
	
	/**
	 * 获取集群客户端
	 * @Description getCacheClient
	 */
	public IGkCache getCacheClient() throws CacheConnectException{
		return this.getCacheClient(defaultDeploy);					
	}
	
	/**
	 * 根据指定集群编号返回具体的缓存连接池
	 * @Description getCacheClient
	 */
	public IGkCache getCacheClient(String deploy) throws CacheConnectException{
		// On the first request for a deployment, only a memcached cluster gets a client. An
		// unknown deployment returns null, and a cluster of any other type leaves the map empty,
		// so the final get also returns null.
		if(deployCacheClientMap.get(deploy) == null){
			CacheCluster cluster = deployCacheClusterMap.get(deploy);
			if(cluster == null){
				return null;
			}else if(cluster instanceof MemcachedCluster){
				deployCacheClientMap.put(deploy, new MemcachedClient((MemcachedCluster)cluster));
			}
		}
		return deployCacheClientMap.get(deploy);
	}
	
	
	/**
	 * get deployMap
	 * @Description deployMap
	 */
	public Map<String, String> getDeployMap() {
		return deployMap;
	}
	
	/**
	 * get deployCacheClusterMap
	 * @Description getDeployCacheClusterMap
	 */
	public Map<String, CacheCluster> getDeployCacheClusterMap() {
		return deployCacheClusterMap;
	}
	
	/**
	 * get cacheClusterList
	 * @Description getCacheClusterList
	 */
	public List<CacheCluster> getCacheClusterList() {
		return cacheClusterList;
	}

	/**
	 * get defaultDeploy
	 * @Description getDefaultDeployId
	 */
	public String getDefaultDeployId() {
		return defaultDeploy;
	}
	
}
