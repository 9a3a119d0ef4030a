/*
 * Builds a memcached cluster configuration from a Properties object, reading each setting through
 * the inherited getValue lookup, with the given prefix passed to the superclass. The constructor
 * fills every tuning field and parses the space-separated "server" entry into CacheServer records
 * grouped by data type. getServers and getBackupServers flatten those groups back into plain
 * address arrays, with each backup listed right after its major. The remaining methods are plain
 * accessors that client-building code can read or override after construction.
 */
package com.gk.sws.cache.core.memcached.cluster;

import com.gk.sws.cache.core.AbstractCacheCluster;
import com.gk.sws.cache.core.common.CacheConstants;
import com.gk.sws.cache.core.memcached.IHealthManager;
import com.gk.sws.cache.core.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 通过properties导入memcached集群配置
 * 
 */
public class PropertiesMemcachedCluster extends AbstractCacheCluster implements MemcachedCluster {

	/**
	 * Initializer values here are passed as the second argument to the StringUtil conversions in
	 * the constructor; the Boolean fields start as null, so they stay null unless something
	 * assigns them.
	 */
	private int connectionPoolSize = 1;
	private long connectTimeout = 0l;
	private long optTimeout = 0l;
	private int receiveBuf = 0;
	private int sendBuf = 0;
	private Boolean tcpNodelay;
	private long sessionIdleTimeout = 0l;
	private int mergeFactor;
	private Boolean optimizeMergeBuffer;
	private Boolean enableHeartBeat;
	private Boolean enableStats;
	
	/**
	 * Only stored and returned here; it is not set by the constructor, so it is null until
	 * setHealthManager is called.
	 */
	private IHealthManager healthManager;

	@Override
	public IHealthManager getHealthManager() {
		return healthManager;
	}

	@Override
	public void setHealthManager(IHealthManager healthManager) {
		this.healthManager = healthManager;
	}

	private boolean failBack = false;
	private Map<CacheConstants.DATA_TYPE, List<CacheServer>> serverMap;
	/**
	 * Never filled by the constructor; it is populated only through setBackupServerMap.
	 */
	private Map<CacheConstants.DATA_TYPE, List<CacheServer>> backupServerMap;

	/**
	 * Starts at 5 before the constructor runs.
	 */
	private int casKeyHash = 5;

	// session的主从server
	private String sessionServer = null;
	/**
	 * Both session entries are kept as the raw strings from "session" and "session.standby",
	 * without the split into major and backup that "server" gets.
	 */
	private String sessionStandbyServer = null;

	/**
	 * The superclass constructor runs first, so the inherited getValue lookup is ready before any
	 * key is read.
	 */
	public PropertiesMemcachedCluster(Properties properties, String prefix) {
		super(properties, prefix);
		connectionPoolSize = StringUtil.toInteger(super.getValue(properties, "connection-pool-size"), connectionPoolSize);
		connectTimeout = StringUtil.toLong(super.getValue(properties, "connect-timeout"), connectTimeout);
		optTimeout = StringUtil.toLong(super.getValue(properties, "opt-timeout"), optTimeout);
		receiveBuf = StringUtil.toInteger(super.getValue(properties, "receive-buf"), receiveBuf);
		sendBuf = StringUtil.toInteger(super.getValue(properties, "send-buf"), sendBuf);
		tcpNodelay = StringUtil.toBoolean(super.getValue(properties, "tcp-nodelay"), tcpNodelay);
		sessionIdleTimeout = StringUtil.toLong(super.getValue(properties, "session-idle-timeout"), sessionIdleTimeout);
		mergeFactor = StringUtil.toInteger(super.getValue(properties, "merge-factor"), mergeFactor);
		optimizeMergeBuffer = StringUtil.toBoolean(super.getValue(properties, "optimize-merge-buffer"), optimizeMergeBuffer);
		enableHeartBeat = StringUtil.toBoolean(super.getValue(properties, "enable-heart-beat"), enableHeartBeat);
		enableStats = StringUtil.toBoolean(super.getValue(properties, "enable-stats"), enableStats);
		failBack = StringUtil.toBoolean(super.getValue(properties, "fail-back"), failBack);
		casKeyHash = StringUtil.toInteger(super.getValue(properties, "merge-factor"), casKeyHash);
		// handleServerList always returns a non-null map, so after construction serverMap is null
		// only if setServerMap later sets it to null.
		serverMap = this.handleServerList(properties, "server");
		sessionServer = super.getValue(properties, "session");
		sessionStandbyServer = super.getValue(properties, "session.standby");
	}

	/**
	 * Returns an empty map when the entry is blank; otherwise every listed server is filed under
	 * DATA_TYPE.OTHER, since no other data type is parsed from properties.
	 */
	private Map<CacheConstants.DATA_TYPE, List<CacheServer>> handleServerList(Properties properties, String type) {
		Map<CacheConstants.DATA_TYPE, List<CacheServer>> map = new HashMap<>();
		String servers = super.getValue(properties, type);
		if (StringUtil.isBlank(servers)) {
			return map;
		}
		this.handleServer(map, CacheConstants.DATA_TYPE.OTHER, servers);
		return map;
	}

	/**
	 * Splits on spaces into servers, then each server on a comma into major and optional backup.
	 * For example "a:1,b:1 c:1" yields two OTHER entries: {major a:1, backup b:1} and {major c:1}.
	 * Blank pieces are skipped.
	 */
	private void handleServer(Map<CacheConstants.DATA_TYPE, List<CacheServer>> map, CacheConstants.DATA_TYPE dataType, String servers) {
		if (StringUtil.isBlank(servers)) {
			return;
		}
		String[] serverSplit = StringUtil.split(servers, " ");
		for (String server : serverSplit) {
			if (StringUtil.isBlank(server)) {
				continue;
			}
			CacheServer cacheServer = new CacheServer();
			cacheServer.setDataType(dataType);
			String[] serverAddrs = StringUtil.split(server, ",");
			// Only the first two comma-separated addresses are used; any third or later address is
			// dropped.
			cacheServer.setMajor(serverAddrs[0]);
			if (serverAddrs.length > 1) {
				cacheServer.setBackup(serverAddrs[1]);
			}
			// Creates the list for a data type the first time it appears, so repeated servers
			// append in input order; duplicate addresses are kept.
			if (map.get(cacheServer.getDataType()) == null) {
				map.put(cacheServer.getDataType(), new ArrayList<CacheServer>());
			}
			map.get(cacheServer.getDataType()).add(cacheServer);
		}
	}

	@Override
	public String[] getServers() {
		// A non-null but empty map gives an empty array here, whereas getBackupServers returns
		// null for an empty map.
		if (serverMap == null) {
			return null;
		}
		Iterator<List<CacheServer>> it = serverMap.values().iterator();
		return this.getServersByIt(it);
	}

	/**
	 * Flattens each CacheServer into its major followed by its backup, skipping blank backups; the
	 * example above becomes [a:1, b:1, c:1]. Order across data types follows HashMap iteration, so
	 * it is not guaranteed.
	 */
	private String[] getServersByIt(Iterator<List<CacheServer>> it) {
		List<String> list = new ArrayList<>();
		while (it.hasNext()) {
			Iterator<CacheServer> cacheServerIt = it.next().iterator();
			while (cacheServerIt.hasNext()) {
				CacheServer cacheServer = cacheServerIt.next();
				list.add(cacheServer.getMajor());
				if (StringUtil.isNotBlank(cacheServer.getBackup())) {
					list.add(cacheServer.getBackup());
				}
			}
		}
		return list.toArray(new String[0]);
	}

	@Override
	public String[] getBackupServers() {
		// Null is returned both when the map was never set and when it holds no entries.
		if (backupServerMap == null || backupServerMap.size() < 1) {
			return null;
		}
		Iterator<List<CacheServer>> it = backupServerMap.values().iterator();
		return this.getServersByIt(it);
	}

	@Override
	public int getConnectionPoolSize() {
		return connectionPoolSize;
	}

	public void setConnectionPoolSize(int connectionPoolSize) {
		this.connectionPoolSize = connectionPoolSize;
	}

	@Override
	public long getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(long connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	@Override
	public long getOptTimeout() {
		return optTimeout;
	}

	/**
	 * 设置请求超时
	 * 
	 * @param optTimeout
	 */
	public void setOptTimeout(long optTimeout) {
		this.optTimeout = optTimeout;
	}

	@Override
	public int getReceiveBuf() {
		return receiveBuf;
	}

	public void setReceiveBuf(int receiveBuf) {
		this.receiveBuf = receiveBuf;
	}

	@Override
	public int getSendBuf() {
		return sendBuf;
	}

	public void setSendBuf(int sendBuf) {
		this.sendBuf = sendBuf;
	}

	@Override
	public Boolean getTcpNodelay() {
		return tcpNodelay;
	}

	public void setTcpNodelay(Boolean tcpNodelay) {
		this.tcpNodelay = tcpNodelay;
	}

	@Override
	public long getSessionIdleTimeout() {
		return sessionIdleTimeout;
	}

	public void setSessionIdleTimeout(long sessionIdleTimeout) {
		this.sessionIdleTimeout = sessionIdleTimeout;
	}

	@Override
	public int getMergeFactor() {
		return mergeFactor;
	}

	public void setMergeFactor(int mergeFactor) {
		this.mergeFactor = mergeFactor;
	}

	@Override
	public Boolean getOptimizeMergeBuffer() {
		return optimizeMergeBuffer;
	}

	public void setOptimizeMergeBuffer(Boolean optimizeMergeBuffer) {
		this.optimizeMergeBuffer = optimizeMergeBuffer;
	}

	@Override
	public Boolean getEnableHeartBeat() {
		return enableHeartBeat;
	}

	public void setEnableHeartBeat(Boolean enableHeartBeat) {
		this.enableHeartBeat = enableHeartBeat;
	}

	@Override
	public Boolean getEnableStats() {
		return enableStats;
	}

	public void setEnableStats(Boolean enableStats) {
		this.enableStats = enableStats;
	}

	@Override
	public boolean isFailBack() {
		return failBack;
	}

	public void setFailBack(boolean failBack) {
		this.failBack = failBack;
	}

	@Override
	public Map<CacheConstants.DATA_TYPE, List<CacheServer>> getServerMap() {
		return serverMap;
	}

	/**
	 * The map is stored by reference, so later changes to the caller's map show up in getServers.
	 */
	public void setServerMap(Map<CacheConstants.DATA_TYPE, List<CacheServer>> serverMap) {
		this.serverMap = serverMap;
	}

	@Override
	public Map<CacheConstants.DATA_TYPE, List<CacheServer>> getBackupServerMap() {
		return backupServerMap;
	}

	public void setBackupServerMap(Map<CacheConstants.DATA_TYPE, List<CacheServer>> backupServerMap) {
		this.backupServerMap = backupServerMap;
	}

	@Override
	public int getCasKeyHash() {
		return this.casKeyHash;
	}

	/**
	 * Overrides whatever value the constructor parsed.
	 */
	public void setCasKeyHash(int casKeyHash) {
		this.casKeyHash = casKeyHash;
	}

	@Override
	public String getSessionServer() {
		return sessionServer;
	}

	public void setSessionServer(String sessionServer) {
		this.sessionServer = sessionServer;
	}

	@Override
	public String getSessionStandbyServer() {
		return sessionStandbyServer;
	}

	public void setSessionStandbyServer(String sessionStandbyServer) {
		// Replaces the standby string as-is; like the other setters, it does no parsing or
		// validation.
		this.sessionStandbyServer = sessionStandbyServer;
	}

}
