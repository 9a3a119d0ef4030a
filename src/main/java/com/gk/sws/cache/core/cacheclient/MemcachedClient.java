/*
 * Wraps an xmemcached client behind the IGkCache operations, adding a standby copy for session
 * keys and lists split into hashed buckets that are updated by CAS. Builder.build turns a
 * MemcachedCluster into a connected client or throws. The constructor calls it once, and getCache
 * builds again on demand while the shared cache field is still null. Get, set and remove work on
 * the main key and, when isStandBy holds, on a second key ending in "_&SB", falling back to that
 * copy when the main call fails. addToList and removeFromList spread a list's values over bucket
 * keys, and getList reads them back with one multi-get.
 */
package com.gk.sws.cache.core.cacheclient;

import com.gk.sws.cache.core.cacheclient.cas.ListProcessor;
import com.gk.sws.cache.core.cacheclient.cas.process.CommonCasOperation;
import com.gk.sws.cache.core.cacheclient.cas.process.ICASProcessor;
import com.gk.sws.cache.core.common.CacheConstants;
import com.gk.sws.cache.core.exception.CacheBuildException;
import com.gk.sws.cache.core.exception.CacheConnectException;
import com.gk.sws.cache.core.exception.DefinitionException;
import com.gk.sws.cache.core.memcached.GkMemcachedSessionLocateBuilder;
import com.gk.sws.cache.core.memcached.IHealthManager;
import com.gk.sws.cache.core.memcached.NodeHealthManager;
import com.gk.sws.cache.core.memcached.cluster.CacheServer;
import com.gk.sws.cache.core.memcached.cluster.MemcachedCluster;
import com.gk.sws.cache.core.tools.KeyUtil;
import com.google.code.yanf4j.core.Session;
import com.google.code.yanf4j.core.impl.StandardSocketOption;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import net.rubyeye.xmemcached.HashAlgorithm;
import net.rubyeye.xmemcached.MemcachedClientBuilder;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.exception.MemcachedException;
import net.rubyeye.xmemcached.utils.AddrUtil;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemcachedClient extends AbstractCacheClient {
	
	/**
	 * Shared by the constructor and getCache, so both build the client from the same cluster
	 * settings.
	 */
	public static class Builder {
		public static net.rubyeye.xmemcached.MemcachedClient build(MemcachedCluster cluster) throws CacheBuildException{
			try{
				// The cluster gets a new NodeHealthManager on every build, so a rebuild through
				// getCache replaces the one set earlier.
				IHealthManager nodeHealthManager=new NodeHealthManager();
				cluster.setHealthManager(nodeHealthManager);
				String[] servers= cluster.getServers();
				String[] backupServers=cluster.getBackupServers();
				// Server lists are joined with spaces and parsed by AddrUtil.getAddressMap. When
				// backup servers exist, their parsed map is merged in, so one builder receives
				// every address.
				Map<InetSocketAddress,InetSocketAddress> serverAddressMap=AddrUtil.getAddressMap(StringUtils.join(servers, " "));
				if(backupServers!=null && backupServers.length>0)
					serverAddressMap.putAll(AddrUtil.getAddressMap(StringUtils.join(backupServers, " ")));
			    MemcachedClientBuilder builder = new XMemcachedClientBuilder(serverAddressMap);
			    // Key-to-node placement follows the locator built from the cluster by
			    // GkMemcachedSessionLocateBuilder, not the builder's default.
			    builder.setSessionLocator(GkMemcachedSessionLocateBuilder.build(cluster));
			    builder.setConnectionPoolSize(cluster.getConnectionPoolSize());
				if(StringUtils.isNotBlank(cluster.getCacheName())){
			    	builder.setName(cluster.getCacheName());
			    }
			    if(cluster.getConnectionPoolSize()>0)
			    	builder.setConnectionPoolSize(cluster.getConnectionPoolSize());
			    if(cluster.getConnectTimeout()>0)
			    	builder.setConnectTimeout(cluster.getConnectTimeout());
			    if(cluster.getReceiveBuf()>0)
			    	builder.setSocketOption(StandardSocketOption.SO_RCVBUF,cluster.getReceiveBuf()*1024);
			    if(cluster.getSendBuf()>0)
			    	builder.setSocketOption(StandardSocketOption.SO_SNDBUF, cluster.getSendBuf()*1024);
			    if(cluster.getTcpNodelay()!=null)
			    	builder.setSocketOption(StandardSocketOption.TCP_NODELAY,cluster.getTcpNodelay());
			    if(cluster.getSessionIdleTimeout()>0)
			    	builder.getConfiguration().setSessionIdleTimeout(10000);
			    if(cluster.getEnableStats()!=null)
			    	builder.getConfiguration().setStatisticsServer(cluster.getEnableStats());
			    net.rubyeye.xmemcached.MemcachedClient memcachedClient=builder.build();
			    // A missing connector, or below an empty session set, means no server was reached;
			    // the client is shut down before CacheBuildException is thrown so its connections
			    // are not left open.
			    if(memcachedClient.getConnector()==null){
			    	memcachedClient.shutdown();
			    	memcachedClient=null;
			    }
			    if(memcachedClient==null){
			    	throw new CacheBuildException("MemcachedClient init error.connect to server failed");
			    }
			    Set<Session> sessionset=memcachedClient.getConnector().getSessionSet();
			    if(sessionset==null || sessionset.size()==0){
			    	memcachedClient.shutdown();
			    	memcachedClient=null;
			    }
			    if(memcachedClient==null){
			    	throw new CacheBuildException("MemcachedClient init error.connect to server failed");
			    }
			    // Tuning values apply only when set: a zero or negative merge factor or operation
			    // timeout, or a null merge-buffer flag, leaves the library default.
			    if(cluster.getMergeFactor()>0)
			    	memcachedClient.setMergeFactor(cluster.getMergeFactor());
			    if(cluster.getOptimizeMergeBuffer()!=null)
			    	memcachedClient.setOptimizeMergeBuffer(cluster.getOptimizeMergeBuffer());
			    if(cluster.getOptTimeout()>0)
			    	memcachedClient.setOpTimeout(cluster.getOptTimeout());
			    // Every client this builder returns has heartbeats off and a timeout-exception
			    // threshold of 1.
			    memcachedClient.setEnableHeartBeat(false);
			    memcachedClient.setTimeoutExceptionThreshold(1);
			    return memcachedClient;
			}catch(IOException e){
				log.error("cache client builder error:",e);
				throw new CacheBuildException(e);
			}
		}
	}
	
	/**
	 * Underlying client, null until a build succeeds; getCache builds it again on demand while it
	 * stays null.
	 */
	private net.rubyeye.xmemcached.MemcachedClient cache=null;
	
	public static final Logger log = LoggerFactory.getLogger(MemcachedClient.class);
	
	/**
	 * Lock object guarding the lazy build in getCache.
	 */
	private Object syncObj=new Object();
	
	private MemcachedCluster cacheCluster;
	
	/**
	 * A failed build is only logged, which leaves cache null; the object is still created and
	 * later operations try to build again through getCache. serverCount comes from the OTHER
	 * server list, so standby copies depend on that list holding more than one server.
	 */
	public MemcachedClient( MemcachedCluster cacheCluster) throws CacheConnectException {
		try {
			this.cacheCluster = cacheCluster;
			List<CacheServer> serverList = (List) cacheCluster.getServerMap().get(CacheConstants.DATA_TYPE.OTHER);
			if (serverList != null && serverList.size() > 0) {
				serverCount = serverList.size();
			}
			cache = Builder.build(cacheCluster);
		} catch (CacheBuildException e) {
			log.error("cache client builder error:",e);
		}
	}
	
	/**
	* 初始化Memcache客户端
	* <p><strong>一般情况下不用手动调用</strong></p>
	*/
	private net.rubyeye.xmemcached.MemcachedClient getCache() throws DefinitionException, IOException, CacheConnectException{
		// Double-checked build: cache is checked again under syncObj so only one thread builds.
		// While a build runs, isConnecting makes other callers skip the block and fail at once
		// with "not connected" instead of waiting. A failed build leaves cache null, so the next
		// call tries again.
		if(cache==null && isConnecting==false){
			synchronized (syncObj) {
				if(cache==null){
					isConnecting=true;
					try {
						cache=Builder.build(cacheCluster);
					} catch (CacheBuildException e) {
						log.error("cache client builder error:",e);
						throw new CacheConnectException(e);
					}finally{
						isConnecting=false;
					}
				}
			}
		}
		if(cache==null)
			throw new CacheConnectException("cache server is not connected.");
		return cache;
	}
	
	/**
	 * True only while a build runs inside getCache; volatile so callers outside the lock see it.
	 */
	private volatile boolean isConnecting=false;
	
	private void shutdownClient(){
		log.info("==============shutdownClient has do nothing================");
	}

	
	
	/**
	 * mainNodeOpt records whether the main read finished. A failure after that point, while
	 * reading the standby copy, returns null. A MemcachedException or timeout on the main read is
	 * retried against the standby key when isStandBy holds; otherwise the error is wrapped in
	 * CacheConnectException.
	 */
	@Override
	public Object get(String key) throws CacheConnectException {
		boolean mainNodeOpt=false;
		try {
			Object value = getCache().get(key);
			mainNodeOpt=true;
			// A miss on the main key of a standby-eligible key is looked up again under its copy,
			// e.g. "abc" is read again as "abc_&SB".
			if (value==null && isStandBy(key))
				value = getCache().get(standByKey(key));
			log.debug(genLog("Get", key, value));
			return value;
		} catch (MemcachedException e) {
			if(mainNodeOpt)
				return null;
			else if(!mainNodeOpt && isStandBy(key)){
				log.error("cache get from main node MemcachedException:"+key,e);
				return getStandBy(standByKey(key));
			}
			throw new CacheConnectException(e);
		} catch (DefinitionException e) {
			log.error("cache get DefinitionException:"+key,e);
			throw new CacheConnectException(e);
		} catch (TimeoutException e) {
			if(mainNodeOpt)
				return null;
			else if(!mainNodeOpt && isStandBy(key))
				return getStandBy(standByKey(key));
			log.error("cache get TimeoutException:"+key,e);
			shutdownClient();
			throw new CacheConnectException(e);		
		} catch (InterruptedException e) {
			log.error("cache get InterruptedException:"+key,e);
			throw new CacheConnectException(e);
		} catch (IOException e) {
			log.error("cache get IOException:"+key,e);
			throw new CacheConnectException(e);
		}
	}
	
	
	/**
	 * Number of servers in the OTHER list, set by the constructor; standby copies are used only
	 * when it exceeds 1.
	 */
	private Integer serverCount=0;
	
	/**
	 * 判断key是否有备机配置，session存入需要到备机
	 */
	private boolean isStandBy(String key){
		// Both conditions must hold: KeyUtil.isSession must accept the key and the cluster must
		// have at least two servers, so with one server no "_&SB" key is ever read or written.
		if(KeyUtil.isSession(key) && serverCount>1)
			return true;
		return false;
	}
	
	
	/**
	 * Reads the standby copy for get after the main read failed; every failure here becomes
	 * CacheConnectException, with no further fallback.
	 */
	private Object getStandBy(String key) throws CacheConnectException{
		try {
			Object value = getCache().get(key);
			log.debug(genLog("Get", key, value));
			return value;
		} catch (DefinitionException e) {
			log.error("get stand by DefinitionException:"+key,e);
			throw new CacheConnectException(e);
		} catch (TimeoutException e) {
			log.error("get stand by TimeoutException:"+key,e);
			shutdownClient();
			throw new CacheConnectException(e);
		} catch (InterruptedException e) {
			log.error("get stand by InterruptedException:"+key,e);
			throw new CacheConnectException(e);
		} catch (MemcachedException e) {
			log.error("get stand by MemcachedException:"+key,e);
			throw new CacheConnectException(e);
		} catch (IOException e) {
			log.error("get stand by IOException:"+key,e);
			throw new CacheConnectException(e);
		}
	}
	
	/**
	 * 获取备份存储key
	 */
	private String standByKey(String key){
		// String.valueOf turns a null key into "null_&SB" rather than throwing.
		return new StringBuilder(String.valueOf(key)).append("_&SB").toString();
	}
	
	/**
	 * Number of buckets a list is split into; getCasKeyHash returns it for every key, so list keys
	 * run from key#0_&LE to key#4_&LE.
	 */
	private int defaultCasKeyHash=5;
	
	/**
	 * Separator between the list name and the bucket index in bucket keys.
	 */
	public static final String SPLIT="#";
	
	public int getCasKeyHash(String key){
		return defaultCasKeyHash;
	}
	
	/**
	 * An expiry of 0 becomes 0 seconds, which memcached treats as no expiry.
	 */
	@Override
	public boolean set(String key, Object value) throws CacheConnectException {
		return this.set(key,value, 0L);
	}

	/**
	 * The main write runs first, and for standby-eligible keys the same value and expiry are then
	 * written under the "_&SB" key. If the main write throws a MemcachedException or times out, a
	 * standby-eligible key is written only to its copy and that result is returned. If the copy
	 * write throws after the main write succeeded, the error is logged and optResult from the main
	 * write is returned.
	 */
	@Override
	public boolean set(String key, Object value, long expiry)
			throws CacheConnectException {
		boolean mainNodeOpt=false;
		boolean optResult=false;
		try {
			optResult= getCache().set(key, ms2second(expiry), value);
			mainNodeOpt=true;
			//如果这个key应该有备份的 就进行备份存储
			if(isStandBy(key))
				getCache().set(standByKey(key), ms2second(expiry), value);
			log.debug(genLog("Set", key, value));
			return true;
		} catch (MemcachedException e) {
			log.error("cache set MemcachedException:"+key,e);
			if(!mainNodeOpt){
				if(isStandBy(key))
					return setStandBy(standByKey(key), value, expiry);
				else
					throw new CacheConnectException(e);
			}
		} catch (DefinitionException e) {
			log.error("cache set DefinitionException:"+key,e);
			throw new CacheConnectException(e);
		} catch (TimeoutException e) {
			log.error("cache set TimeoutException:"+key,e);
			if(!mainNodeOpt){
				if(isStandBy(key))
					return setStandBy(standByKey(key), value, expiry);
				else{
					shutdownClient();
					throw new CacheConnectException(e);		
				}
			}
		} catch (InterruptedException e) {
			log.error("cache set InterruptedException:"+key,e);
			throw new CacheConnectException(e);
		} catch (IOException e) {
			log.error("cache set IOException:"+key,e);
			throw new CacheConnectException(e);
		}
		return optResult;
	}
	
	/**
	 * 转为秒 xmemcached默认过期时间是秒 
	 */
	private int ms2second(long expiry){
		// Milliseconds are rounded up to whole seconds: 1500 gives 2, 1000 gives 1, and 0 gives 0.
		return (int)(expiry%1000>0?expiry/1000+1:expiry/1000) ;	
	}
	
	/**
	 * Used by set after the main write failed; the copy gets the same expiry, and failures are
	 * wrapped without a retry.
	 */
	private boolean setStandBy(String key, Object value, long expiry) throws CacheConnectException{
		try {
			boolean result= getCache().set(key, ms2second(expiry), value);
			log.debug(genLog("Set", key, value));
			return result;
		} catch (DefinitionException e) {
			log.error("cache set stand by DefinitionException:"+key,e);
			throw new CacheConnectException(e);
		} catch (TimeoutException e) {
			log.error("cache set stand by TimeoutException:"+key,e);
			shutdownClient();
			throw new CacheConnectException(e);
		} catch (InterruptedException e) {
			log.error("cache set stand by InterruptedException:"+key,e);
			throw new CacheConnectException(e);
		} catch (MemcachedException e) {
			log.error("cache set stand by MemcachedException:"+key,e);
			throw new CacheConnectException(e);
		} catch (IOException e) {
			log.error("cache set stand by IOException:"+key,e);
			throw new CacheConnectException(e);
		}
	}
	
	/**
	 * Deletes the main key, then the "_&SB" copy for standby-eligible keys, and returns only the
	 * main delete's result. If the main delete times out or throws MemcachedException, the copy is
	 * still deleted before the error is rethrown, so a later get cannot fall back to an old copy.
	 * An error from that standby delete replaces the original one.
	 */
	@Override
	public boolean remove(String key) throws CacheConnectException {
		boolean mainNodeOpt=false;
		boolean optResult=false;
		try {
			optResult=getCache().delete(key);
			mainNodeOpt=true;
			if(isStandBy(key))
				getCache().delete(standByKey(key));
			log.debug(genLog("Remove", key, null));
			return optResult;
		} catch (IOException e) {
			log.error("cache remove IOException:"+key,e);
			throw new CacheConnectException(e);
		} catch (DefinitionException e) {
			log.error("cache remove DefinitionException:"+key,e);
			throw new CacheConnectException(e);
		} catch (TimeoutException e) {
			if(!mainNodeOpt && isStandBy(key))
				removeStandBy(standByKey(key));
			log.error("cache remove TimeoutException:"+key,e);
			shutdownClient();
			throw new CacheConnectException(e);	
		} catch (InterruptedException e) {
			log.error("cache remove InterruptedException:"+key,e);
			throw new CacheConnectException(e);
		} catch (MemcachedException e) {
			if(!mainNodeOpt && isStandBy(key))
				removeStandBy(standByKey(key));
			log.error("cache remove MemcachedException:"+key,e);
			throw new CacheConnectException(e);
		}
	}
	
	private void removeStandBy(String key) throws CacheConnectException{
		try {
			getCache().delete(key);
			log.debug(genLog("Remove", key, null));
		} catch (IOException e) {
			log.error("cache remove stand by IOException:"+key,e);
			throw new CacheConnectException(e);
		} catch (DefinitionException e) {
			log.error("cache remove stand by DefinitionException:"+key,e);
			throw new CacheConnectException(e);
		} catch (TimeoutException e) {
			shutdownClient();
			log.error("cache remove stand by TimeoutException:"+key,e);
			throw new CacheConnectException(e);	
		} catch (InterruptedException e) {
			log.error("cache remove stand by InterruptedException:"+key,e);
			throw new CacheConnectException(e);
		} catch (MemcachedException e) {
			log.error("cache remove stand by MemcachedException:"+key,e);
			throw new CacheConnectException(e);
		}
	}

	/**
	 * flushAll empties every server the client reaches, including standby copies and list buckets.
	 */
	@Override
	public void clear() throws CacheConnectException {
		try {
			getCache().flushAll();
			log.debug(genLog("clear", "all", null));
		} catch (IOException e) {
			log.error("cache clear IOException:",e);
			throw new CacheConnectException(e);
		} catch (DefinitionException e) {
			log.error("cache clear DefinitionException:",e);
			throw new CacheConnectException(e);
		} catch (TimeoutException e) {
			shutdownClient();
			log.error("cache clear TimeoutException:",e);
			throw new CacheConnectException(e);	
		} catch (InterruptedException e) {
			log.error("cache clear InterruptedException:",e);
			throw new CacheConnectException(e);
		} catch (MemcachedException e) {
			log.error("cache clear MemcachedException:",e);
			throw new CacheConnectException(e);
		}
	}


	/**
	 * NATIVE_HASH chooses the list bucket in addToList and removeFromList, so the same value
	 * always maps to the same bucket key.
	 */
	protected HashAlgorithm hashAlgorighm=HashAlgorithm.NATIVE_HASH;
	
	public long getHash(String value){
		return hashAlgorighm.hash(value);
	}
	
	/**
	 * add stores an empty string only when the key is absent, so the cas that follows always has
	 * an item to work on. The processor is handed to CommonCasOperation, and its result is read
	 * back with getResult after cas returns.
	 */
	@Override
	public Object cas(String key,int times, ICASProcessor processor)
			throws CacheConnectException  {
		try {
			getCache().add(key, 0, "");
			CommonCasOperation casOperation = new CommonCasOperation() ;
			casOperation.setProcessor(processor);
			getCache().cas(key, casOperation) ;
			
			Object result=casOperation.getResult() ;
			log.debug(genLog("cas", key, result));
			return result;
			
		} catch (IOException e) {
			log.error("cache cas IOException:"+key,e);
			throw new CacheConnectException(e);
		} catch (DefinitionException e) {
			log.error("cache cas DefinitionException:"+key,e);
			throw new CacheConnectException(e);
		} catch (TimeoutException e) {
			shutdownClient();
			log.error("cache cas TimeoutException:"+key,e);
			throw new CacheConnectException(e);	
		} catch (InterruptedException e) {
			log.error("cache cas InterruptedException:"+key,e);
			throw new CacheConnectException(e);
		} catch (MemcachedException e) {
			log.error("cache cas MemcachedException:"+key,e);
			throw new CacheConnectException(e);
		}
	}
	
	/**
	 * Passes 30 as the times argument of the three-argument form.
	 */
	@Override
	public Object cas(String key, ICASProcessor operation) throws CacheConnectException {
		return cas(key,30,operation);
	}

	/**
	 * Plain multi-get of the given keys with no standby fallback; any failure becomes
	 * CacheConnectException.
	 */
	@Override
	public Map<String, Object> get(List<String> keyList)throws CacheConnectException {
		try {
			Map<String, Object> map= getCache().get(keyList);
			return map;
		} catch (IOException e) {
			log.error("cache get by keyList IOException", e);
			throw new CacheConnectException(e);
		} catch (DefinitionException e) {
			log.error("cache get by keyList DefinitionException", e);
			throw new CacheConnectException(e);
		} catch (TimeoutException e) {
			shutdownClient();
			log.error("cache get by keyList TimeoutException", e);
			throw new CacheConnectException(e);	
		} catch (InterruptedException e) {
			log.error("cache get by keyList InterruptedException", e);
			throw new CacheConnectException(e);
		} catch (MemcachedException e) {
			log.error("cache get by keyList MemcachedException", e);
			throw new CacheConnectException(e);
		}
	}

	/**
	 * Reads all buckets of a list in one multi-get and joins their non-null values, in the map's
	 * iteration order, into one string that ListProcessor.valuesToArray splits into the result.
	 * With 5 buckets, list "L" reads "L#0_&LE" through "L#4_&LE"; absent or null buckets add
	 * nothing.
	 */
	@Override
	public String[] getList(String key) throws CacheConnectException {
		List<String> keys=new ArrayList<>();
		for(int i=0;i<this.getCasKeyHash(key);i++)
			keys.add(new StringBuilder(String.valueOf(key)).append(SPLIT).append(i).append("_&LE").toString());
		StringBuffer result=new StringBuffer();
		Map<String, Object> resultMap = get(keys);
		if(resultMap!=null && resultMap.values()!=null){
			for(Iterator<Object> it=resultMap.values().iterator();it.hasNext();){
				Object o=it.next();
				if(o!=null){
					result.append(o);
				}
			}
		}
		return ListProcessor.valuesToArray(result.toString());
	}

	/**
	 * The value's hash modulo the bucket count picks one bucket, and only that key is updated by
	 * CAS with an INCREASE ListProcessor. For example, a hash of 12 with 5 buckets gives
	 * "L#2_&LE". The method returns true whenever cas does not throw.
	 */
	@Override
	public boolean addToList(String key, String value)
			throws CacheConnectException {
		ListProcessor processor=new ListProcessor(ListProcessor.OPERATOR_TYPE.INCREASE,value);
		cas(new StringBuilder(String.valueOf(key)).append(SPLIT).append(getHash(value)%getCasKeyHash(key)).append("_&LE").toString(),processor);
		return true;
	}

	/**
	 * Uses the same bucket rule as addToList, so a REDUCTION ListProcessor removes the value from
	 * the bucket it was added to.
	 */
	@Override
	public boolean removeFromList(String key, String value)throws CacheConnectException {
		cas(new StringBuilder(String.valueOf(key)).append(SPLIT).append(getHash(value)%getCasKeyHash(key)).append("_&LE").toString(),new ListProcessor(ListProcessor.OPERATOR_TYPE.REDUCTION,value));
		return true;
	}
	
}
