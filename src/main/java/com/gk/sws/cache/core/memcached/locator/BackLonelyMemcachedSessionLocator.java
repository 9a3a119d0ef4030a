/*
 * Routes each key to one memcached session by hashing it over the inherited OTHER server list and
 * picking a random session of that node. If that session is missing or closed, it falls back only
 * to the first backup server of the OTHER type and does not walk on to later nodes. Standby keys
 * go straight to that backup without hashing. The constructors also register SESSION servers in
 * the address-to-major map, so updateSessions can group their connections as well.
 */
package com.gk.sws.cache.core.memcached.locator;

import com.gk.sws.cache.core.common.CacheConstants;
import com.gk.sws.cache.core.memcached.cluster.CacheServer;
import com.gk.sws.cache.core.memcached.cluster.MemcachedCluster;
import com.gk.sws.cache.core.tools.KeyUtil;
import com.google.code.yanf4j.core.Session;

import java.util.List;
import java.util.Map;

import net.rubyeye.xmemcached.HashAlgorithm;

/**
 * 故障后，不会重选其他节点
 */
public class BackLonelyMemcachedSessionLocator extends
		BackNextNodeMemcachedSessionLocator {

	/**
	 * Backup servers of the OTHER type; only element 0 is ever consulted.
	 */
	private List<CacheServer> backupServerList=null;
	public BackLonelyMemcachedSessionLocator(MemcachedCluster cluster) {
		super(cluster);
		// Adds SESSION servers to sessionInNodeMap on top of the OTHER servers super already
		// mapped, so updateSessions can resolve their addresses.
		initNodeMap((List<CacheServer>)super.cluster.getServerMap().get(CacheConstants.DATA_TYPE.SESSION));
		backupServerList=(List<CacheServer>)this.cluster.getBackupServerMap().get(CacheConstants.DATA_TYPE.OTHER);
	}

	public BackLonelyMemcachedSessionLocator(MemcachedCluster cluster,
			HashAlgorithm hashAlgorighm) {
		super(cluster, hashAlgorighm);
		initNodeMap((List<CacheServer>)super.cluster.getServerMap().get(CacheConstants.DATA_TYPE.SESSION));
		backupServerList=(List<CacheServer>)this.cluster.getBackupServerMap().get(CacheConstants.DATA_TYPE.OTHER);
	}

	public final void setHashAlgorighm(HashAlgorithm hashAlgorighm) {
		this.hashAlgorighm = hashAlgorighm;
	}

	public Session getSessionByKey(String key) {

		if (this.sessions == null || this.sessions.size() == 0) {
			return null;
		}

		Map<String, List<Session>> sessionMap = this.sessions;
		
		//判断是否有备份 ，有->获取 备份的
		if(KeyUtil.isStandByKey(key)){
			// Standby keys never hash; they always use the single backup node.
			return getBackupSession(sessionMap);
		}
		
		int size = serverList.size();
		if (size == 0)
			return null;
		// Index into the inherited OTHER server list, e.g. a hash of 17 over 4 servers selects
		// index 1.
		long hash = getHash(size,key);
		
		CacheServer sn = serverList.get((int) hash);
		List<Session> servers = sessionMap.get(sn.getMajor());
		Session session = getRandomSession(servers);

		// In failure mode the primary's result is returned even when it is null.
		if (failureMode) {
			// 失败恢复模式，如果主节点有故障，直接就返回，不会去故障节点获取一个可用的session
			return session;
		}else if (session == null || session.isClosed()) {
			// 先用备份节点查询一次
			session=getBackupSession(sessionMap);
		} 

		return session;
	}
	/**
	 * Returns null when no backup list exists or the first backup has no usable session.
	 */
	private Session getBackupSession(Map<String, List<Session>> sessionMap){
		Session session = null;
		if (backupServerList!=null && backupServerList.size()>0) {
			//默认只取第一个备份
			CacheServer sn = backupServerList.get(0);

			List<Session> servers = sessionMap.get(sn.getMajor());

			// 3: 随机获取一个session
			session = getRandomSession(servers);
		}

		return session;
	}
}
