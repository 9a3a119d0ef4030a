/*
 * Configuration view of a memcached cluster. The string constants are the option keys for client
 * settings such as pool size, timeouts, buffers and heartbeat, and the getters return the matching
 * settings. Servers are exposed both as flat arrays and grouped by data type in a main map and a
 * backup map; GkMemcachedSessionLocateBuilder inspects those maps to pick a locator. The cluster
 * also carries the IHealthManager that tracks node state.
 */
package com.gk.sws.cache.core.memcached.cluster;

import com.gk.sws.cache.core.CacheCluster;
import com.gk.sws.cache.core.common.CacheConstants;
import com.gk.sws.cache.core.memcached.IHealthManager;

import java.util.List;
import java.util.Map;

public interface MemcachedCluster extends CacheCluster {
	public static final String	CONNECTION_POOL_SIZE	= "connection-pool-size";

	public static final String	CONNECT_TIMEOUT			= "connect-timeout";

	public static final String	OPT_TIMEOUT				= "opt-timeout";

	public static final String	FAIL_BACK				= "fail-back";

	public static final String	RECEIVE_BUF				= "receive-buf";

	public static final String	SEND_BUF				= "send-buf";

	public static final String	TCP_NODELAY				= "tcp-nodelay";

	public static final String	MERGE_FACTOR			= "merge-factor";

	public static final String	OPTIMIZE_MERGE_BUFFER	= "optimize-merge-buffer";

	public static final String	ENABLE_HEART_BEAT		= "enable-heart-beat";

	public static final String	ENABLE_STATS			= "enable-stats";

	public static final String	SESSION_IDLE_TIMEOUT	= "session-idle-timeout";
	
	//是否启用standby
	public static final String	ENABLE_STANDBY	= "standby";
	
	
	
	/**
	 * Keys for the server lists: main, backup, and the session servers with their standby, the
	 * standby key being a dotted sub-key of session.
	 */
	public static final String	SERVER				= "server";
	public static final String	BACKUP_SERVER		= "backup-server";
	public static final String	SESSION_SERVER	= "session";
	public static final String	SESSION_STANDBY_SERVER	= "session.standby";
	
	
	/**
	 * NodeHealthManager is one implementation, and the setter lets another be supplied.
	 */
	public IHealthManager getHealthManager() ;

	public void setHealthManager(IHealthManager healthManager) ;

	public String[] getServers();

	public String[] getBackupServers();

	public int getConnectionPoolSize();

	public String getCacheName();

	public long getConnectTimeout();

	public long getOptTimeout();
	
	public int getReceiveBuf();

	public int getSendBuf();

	public Boolean getTcpNodelay() ;

	public long getSessionIdleTimeout();

	public int getMergeFactor() ;

	public Boolean getOptimizeMergeBuffer();

	public Boolean getEnableHeartBeat();

	public Boolean getEnableStats();

	public boolean isFailBack() ;

	public int getCasKeyHash() ;

	/**
	 * Lists are keyed by data type. The locator builder reads the SESSION entry here and treats a
	 * null or empty list as absent.
	 */
	public Map<CacheConstants.DATA_TYPE, List<CacheServer>> getServerMap() ;

	/**
	 * Any non-empty backup map makes the builder choose the backup locator, whatever the session
	 * servers are.
	 */
	public Map<CacheConstants.DATA_TYPE, List<CacheServer>> getBackupServerMap() ;

	public String getSessionServer() ;

	public String getSessionStandbyServer();

	
	
}
