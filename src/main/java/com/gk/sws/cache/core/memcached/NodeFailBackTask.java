/*
 * Runs as a thread that moves session entries back after a memcached node reconnects. It picks a
 * source node, walks every key on it with the client's key iterator, and keeps each key that
 * KeyUtil.isSession accepts, along with its value. It then removes the reconnected node from the
 * health manager's backing set and rewrites each kept entry through the client. The source is the
 * first OTHER backup server when the cluster has any backup servers. Otherwise it is the server
 * after the reconnected one in the OTHER list, or in the SESSION list, wrapping from last to
 * first.
 */
package com.gk.sws.cache.core.memcached;

import com.gk.sws.cache.core.common.CacheConstants;
import com.gk.sws.cache.core.memcached.cluster.CacheServer;
import com.gk.sws.cache.core.memcached.cluster.MemcachedCluster;
import com.gk.sws.cache.core.tools.KeyUtil;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.rubyeye.xmemcached.KeyIterator;
import net.rubyeye.xmemcached.MemcachedClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public  class NodeFailBackTask  extends Thread{
	public  static final Logger	log	= LoggerFactory.getLogger(NodeFailBackTask.class);
	private IHealthManager healthManager;
	private MemcachedCluster cluster ;
	private MemcachedClient client;
	/**
	 * The node that came back. It is matched against each server's major entry as
	 * "hostAddress:port" and is removed from the backing set when the task ends.
	 */
	private InetSocketAddress failBackNode;
	
	public NodeFailBackTask(IHealthManager healthManager,MemcachedCluster cluster,MemcachedClient client,InetSocketAddress failBackNode){
		this.cluster = cluster;
		this.client = client;
		this.failBackNode = failBackNode;
		this.healthManager = healthManager;
	}

	public void run(){
		log.info("start fail back");
		//1.查找当前节点的后节点
		InetSocketAddress addr = findBackNodeAddr();
		log.info("backnode:"+addr);
		try {
			KeyIterator keys = client.getKeyIterator(addr);
			Map<String,Object> sessions = new HashMap<String,Object>();
			while(keys.hasNext()){
				String key = keys.next();
				if(KeyUtil.isSession(key)){
					log.debug(key);
					Object obj = client.get(key);
					// Strips the "_&SB" marker so the entry is written back under the key without
					// it.
					key = key.replace("_&SB", "");
					sessions.put(key, obj);
				}
			}
			//后删除
			healthManager.removeBackingNode(this.failBackNode);
			 for (Map.Entry<String, Object> entry : sessions.entrySet()) {
				 // 20*60 gives a 1200-second expiry on every rewritten entry.
				 client.set(entry.getKey(), 20*60, entry.getValue());
	         }
		} catch (Exception e) {
			//后删除
			healthManager.removeBackingNode(this.failBackNode);
			log.error("node fail back error!",e);
		}
		
		
		
	}
	private InetSocketAddress findBackNodeAddr() {
		String host = "";
		// Returned unchanged when no server is found.
		int port = 11211;
		CacheServer server = null;
		
		// Any non-empty backup map takes precedence, so its first OTHER server is used whichever
		// node failed.
		if(cluster.getBackupServerMap()!=null && cluster.getBackupServerMap().size()>0){
			//目前都是支持session&standby状态的节点
			 server = cluster.getBackupServerMap().get(CacheConstants.DATA_TYPE.OTHER).get(0);
		}else {
			server = findNextNode(cluster,failBackNode);
		}
		
		if(server!=null){
			String sessionServer = server.getMajor();
			host = sessionServer.split(":")[0];
			port = Integer.parseInt(sessionServer.split(":")[1]);
		}
		return new InetSocketAddress(host, port);
	}
	
	//用在集群不是【session&standby】模式下的
	private CacheServer findNextNode(MemcachedCluster config, InetSocketAddress failedNode) {

		List<CacheServer> list = cluster.getServerMap().get(CacheConstants.DATA_TYPE.OTHER);
		int index = -1;
		for (int i = 0; i < list.size(); i++) {
			CacheServer ls = list.get(i);
			// Compares against the IP literal, and a later match overwrites an earlier one, so the
			// last matching index wins.
			if (ls.getMajor().equals(failedNode.getAddress().getHostAddress()+":"+failedNode.getPort())) {
				index = i;
			}
		}
		if(index==-1){
			// Falls back to the SESSION list when the node is not among the OTHER servers.
			return findNextNodeFromSessionServer(config, failedNode);
		}
		int option = getNext(list.size(), index);
		return list.get(option);
	}

		
	private CacheServer findNextNodeFromSessionServer(MemcachedCluster config, InetSocketAddress failedNode) {
		List<CacheServer> list = cluster.getServerMap().get(CacheConstants.DATA_TYPE.SESSION);
		int index = -1;
		for (int i = 0; i < list.size(); i++) {
			CacheServer ls = list.get(i);
			if (ls.getMajor().equals(failedNode.getAddress().getHostAddress()+":"+failedNode.getPort())) {
				index = i;
			}
		}
		if(index==-1){
			// null makes findBackNodeAddr return its default address.
			return null;
		}
		int option = getNext(list.size(), index);
		return list.get(option);
	}
	
	/**
	 * Circular successor: with size 3, index 2 gives 0 and index 1 gives 2. In a one-element list,
	 * index 0 returns 0, the node itself.
	 */
	public final int getNext(int size, int index) {
		if (index == size - 1) {
			return 0;
		}
		return index + 1;
	}
	

}
