/*
 * Routes keys with persistence over the inherited OTHER servers and all other keys over the
 * SESSION servers, using hash-modulo selection and a random healthy session per node. When that
 * fails, it applies the parent's ring walk to the next node within the chosen list. Standby keys
 * have their marker stripped and begin the walk at the node after their base key's node. The
 * constructors register SESSION servers in the address-to-major map used by updateSessions.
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
 * session 只随机&故障自动挂N+1
 */
public class BackSessionLonlyMemcachedSessionLocator extends
		BackNextNodeMemcachedSessionLocator {

	/**
	 * SESSION-type servers; these serve every key without persistence.
	 */
	protected List<CacheServer> sessionServerList=null;
	public BackSessionLonlyMemcachedSessionLocator(MemcachedCluster cluster) {
		super(cluster);
		sessionServerList = (List<CacheServer>)super.cluster.getServerMap().get(CacheConstants.DATA_TYPE.SESSION);
		initNodeMap(sessionServerList);
	}

	public BackSessionLonlyMemcachedSessionLocator(MemcachedCluster cluster,
			HashAlgorithm hashAlgorighm) {
		super(cluster, hashAlgorighm);
		sessionServerList = (List<CacheServer>)this.cluster.getServerMap().get(CacheConstants.DATA_TYPE.SESSION);
		initNodeMap(sessionServerList);
	}

	public Session getSessionByKey(String key) {

		if (this.sessions == null || this.sessions.size() == 0) {
			return null;
		}

		Map<String, List<Session>> sessionMap = this.sessions;
		List<CacheServer> servers=null;
		// The choice of list fixes the modulus as well, so one key maps to different nodes in the
		// two lists.
		if(KeyUtil.hasPersistence(key)){
			servers=serverList;
		}else{
			servers=sessionServerList;
		}

		int size = servers.size();
		if (size == 0)
			return null;
		
		CacheServer sn = null;
		Session session = null;
		
		boolean isSB=KeyUtil.isStandByKey(key);
		if(isSB){
			key = key.replace("_&SB", "");
		}

		long hash =getHash(size,key);
		// Standby keys leave session null, so the walk below begins on the next node. Unlike the
		// parent, list keys get no pinning here, and persistent keys do fail over within
		// serverList.
		if(!isSB){
			sn = servers.get((int) hash);
			List<Session> _servers = sessionMap.get(sn.getMajor());
			// 3: 随机获取一个session
			session = getRandomSession(_servers);
		}

		if (failureMode) {
			// 失败恢复模式，如果主节点有故障，直接就返回，不会去故障节点获取一个可用的session
			return session;
		}else if (session == null || session.isClosed()) {
			
			//获取下一台 并重新获取session
			long startHash = hash;
			long next = getNext(size,hash);

			// The walk is bounded by one lap of the chosen list, after which null or a closed
			// session may be returned.
			while ((session == null || session.isClosed()) && next != startHash) {
				// 如果session关闭，则需要再次查找
				sn = servers.get((int) next);
				List<Session> _servers = sessionMap.get(sn.getMajor());

				// 3: 随机获取一个session
				session = getRandomSession(_servers);

				// 4: 获取下一个node的hash
				next = getNext(size,next);
			}
		} 

		return session;
	}
}
