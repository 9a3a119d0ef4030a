/*
 * Locates the xmemcached session that serves a key. updateSessions groups live connections by
 * node, resolving both a major address and its backup to the major through sessionInNodeMap.
 * getSessionByKey then hashes the key modulo the OTHER server list and takes a random healthy
 * session of that node. If it gets none, it walks forward ring-wise until a node answers or every
 * node has been tried. List keys are pinned to the first node, and persistent keys never move to
 * another node.
 */
package com.gk.sws.cache.core.memcached.locator;

import com.gk.sws.cache.core.common.CacheConstants;
import com.gk.sws.cache.core.memcached.cluster.CacheServer;
import com.gk.sws.cache.core.memcached.cluster.MemcachedCluster;
import com.gk.sws.cache.core.tools.KeyUtil;
import com.google.code.yanf4j.core.Session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.rubyeye.xmemcached.HashAlgorithm;
import net.rubyeye.xmemcached.impl.AbstractMemcachedSessionLocator;
import net.rubyeye.xmemcached.impl.MemcachedTCPSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 灾难后，自动选择下一个节点
 */
public class BackNextNodeMemcachedSessionLocator extends
		AbstractMemcachedSessionLocator {

	protected static final Logger log = LoggerFactory
			.getLogger(BackNextNodeMemcachedSessionLocator.class);
	protected MemcachedCluster cluster;

	protected List<CacheServer> serverList=null;
	/**
	 * Maps each server address, major or non-empty backup, to its major address; every connected
	 * session's address must be a key here, or updateSessions throws NullPointerException on the
	 * lookup.
	 */
	protected Map<String, String> sessionInNodeMap = new HashMap<String, String>();
	
	/**
	 * Replaced wholesale by updateSessions; readers copy the reference to a local so that one
	 * lookup sees a single consistent map.
	 */
	protected transient volatile Map<String, List<Session>> sessions;

	protected HashAlgorithm hashAlgorighm;
	protected final Random rand = new Random();
	
	public BackNextNodeMemcachedSessionLocator(MemcachedCluster cluster) {
		this.cluster = cluster;
		this.hashAlgorighm = HashAlgorithm.NATIVE_HASH;

		serverList = (List<CacheServer>)this.cluster.getServerMap().get(CacheConstants.DATA_TYPE.OTHER);
		initNodeMap(serverList);
	}

	public BackNextNodeMemcachedSessionLocator(MemcachedCluster cluster,
			HashAlgorithm hashAlgorighm) {
		this.cluster = cluster;
		this.hashAlgorighm = hashAlgorighm;

		serverList = (List<CacheServer>)this.cluster.getServerMap().get(CacheConstants.DATA_TYPE.OTHER);
		initNodeMap(serverList);
	}

	public void setHashAlgorighm(HashAlgorithm hashAlgorighm) {
		this.hashAlgorighm = hashAlgorighm;
	}
	
	/**
	 * A major maps to itself and its backup maps to the major; subclasses call this again to add
	 * more servers, and a repeated address overwrites its earlier entry.
	 */
	protected void initNodeMap(List<CacheServer> serverList) {
		if(serverList==null)return;
		for(CacheServer c:serverList) {
			sessionInNodeMap.put(c.getMajor(), c.getMajor());
			if(c.getBackup()!=null && !c.getBackup().equals("")) {
				sessionInNodeMap.put(c.getBackup(), c.getMajor());
			}
		}
	}

	/**
	 * Reduces the algorithm's hash to a list index, e.g. a hash of 10 with 3 servers gives 1.
	 */
	public long getHash(int size, String key){
		long hashValue=hashAlgorighm.hash(key);
		return hashValue%size;
	}
	
	
	/**
	 * Random取一个
	 */
	protected Session getRandomSession(List<Session> sessions) {
		// 从session列表中随机拿出一个
		if (sessions == null || sessions.isEmpty()) {
			return null;
		} else {
			// Picks one session uniformly; if the health manager reports its node down, null is
			// returned without trying the node's other sessions, so callers move on to another
			// node.
			int size = sessions.size();
			Session session=sessions.get(rand.nextInt(size));
			//如果节点down了，返回null
			if(cluster.getHealthManager().isNodeDown(session.getRemoteSocketAddress())) {
				return null;
			}
			return session;
		}
	}

	
	public Session getSessionByKey(String key) {

		if (this.sessions == null || this.sessions.size() == 0) {
			return null;
		}

		Map<String, List<Session>> sessionMap = this.sessions;
		int size = serverList.size();
		if (size == 0)
			return null;
		
		CacheServer sn = null;
		Session session = null;
		
		// The "_&SB" marker is stripped so a standby key hashes like its base key. Its session
		// stays null, so the fallback loop starts on the next node: with 4 servers and a base
		// index of 2 it tries 3, 0 and 1.
		boolean isSB=KeyUtil.isStandByKey(key);
		if(isSB){
			key = key.replace("_&SB", "");
		}

		long hash =getHash(size,key);

		boolean isListKey = KeyUtil.isListKey(key);
		// List keys always use index 0, whatever their hash.
		if(isListKey){
			hash=0;
		}

		if(isListKey || !isSB){
			sn = serverList.get((int) hash);
			List<Session> servers = sessionMap.get(sn.getMajor());
			// 3: 随机获取一个session
			session = getRandomSession(servers);
		}
		// Failure mode returns the first choice as is; otherwise persistent keys also stop here,
		// and other keys walk the ring.
		if (failureMode) {
			// 失败恢复模式，如果主节点有故障，直接就返回，不会去故障节点获取一个可用的session
			return session;
		}else if (session == null || session.isClosed()) {
			//持久化的key不再选择其它服务器
			if(KeyUtil.hasPersistence(key)) return session;
			
			//获取下一台 并重新获取session
			long startHash = hash;
			// The loop ends when next comes back to startHash, so each other node is tried at most
			// once; with 3 servers and a start of 1 it tries 2 and then 0, and may still end with
			// null or a closed session.
			long next = getNext(size,hash);

			while ((session == null || session.isClosed()) && next != startHash) {
				// 如果session关闭，则需要再次查找
				sn = serverList.get((int) next);
				List<Session> servers = sessionMap.get(sn.getMajor());

				// 3: 随机获取一个session
				session = getRandomSession(servers);

				// 4: 获取下一个node的hash
				next = getNext(size,next);
			}
		} 

		return session;
	}

	/**
	 * Steps one index forward and wraps the last index to 0, e.g. size 4 with h 3 gives 0.
	 */
	public final long getNext(int size, long h) {
		if(h==size-1) {
			return 0;
		}else {
			return h+1;
		}
	}

	/**
	 * 更新所有的session列表
	 * 
	 */
	public void updateSessions(final Collection<Session> list) {
		// An empty map makes getSessionByKey return null until sessions arrive.
		if (list == null || list.isEmpty()) {
			log.debug("update session: list is empty");
			this.sessions = Collections.emptyMap();
			return;
		}
		log.debug("update session，list size: {}", list.size());

		Collection<Session> copySessions = list;

		Map<String, List<Session>> tmpMap = new HashMap<String, List<Session>>();

		Session tmp = null;
		List<Session> sessions = null;
		String _key = null;

		// Groups runs of consecutive sessions that share a major. Sessions of one node must be
		// adjacent in the input, because a later, separate run for the same major replaces the
		// earlier run in tmpMap.
		for (Session session : copySessions) {
			if (tmp == null) {
				tmp = session;
				sessions = new ArrayList<Session>();
				sessions.add(session);
				_key = tmp.getRemoteSocketAddress().getAddress()
						.getHostAddress()
						+ ":" + tmp.getRemoteSocketAddress().getPort();

			} else {
				String __key = session.getRemoteSocketAddress().getAddress()
						.getHostAddress()
						+ ":" + session.getRemoteSocketAddress().getPort();
				_key = tmp.getRemoteSocketAddress().getAddress()
						.getHostAddress()
						+ ":" + tmp.getRemoteSocketAddress().getPort();

				if (sessionInNodeMap.get(__key).equals(sessionInNodeMap.get(_key))) {
					sessions.add(session);
				} else {
					tmpMap.put(sessionInNodeMap.get(_key), sessions);
					tmp = session;
					sessions = new ArrayList<Session>();
					sessions.add(tmp);
				}
			}
		}
		// Flushes the last open group, which the loop never stores.
		if(sessions!=null){
			_key = tmp.getRemoteSocketAddress().getAddress() .getHostAddress()
			+ ":" + tmp.getRemoteSocketAddress().getPort();

			tmpMap.put(sessionInNodeMap.get(_key), sessions);
		}
		
		Map<String, List<Session>> result = new HashMap<String, List<Session>>();
		for (Map.Entry<String, List<Session>> tmpEntry : tmpMap.entrySet()) {
			// 获取第0个
			List<Session> list0 = tmpEntry.getValue();
			if (list0 == null || list0.isEmpty()) {
				continue;
			}
			Session s = list0.get(0);
			if (s instanceof MemcachedTCPSession) {
				MemcachedTCPSession tmpTCPSession = (MemcachedTCPSession) s;
				int weight = tmpTCPSession.getWeight();
				for (int k = 0; k < weight; k++) {
					result.put(tmpEntry.getKey(), list0);
				}
			} else {
				result.put(tmpEntry.getKey(), list0);
			}
		}
		// Publishes the new map in one volatile write, so readers never see a half-built map.
		this.sessions = result;

	}

}
