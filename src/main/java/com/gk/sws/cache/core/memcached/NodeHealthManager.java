/*
 * Keeps two concurrent sets of node keys built from the resolved IP and port: one for nodes marked
 * down, one for nodes being brought back. addBackingNode moves a node from the down set to the
 * backing set, and removeBackingNode clears it. failBack hands the work to a NodeFailBackTask that
 * is given this manager along with the client, address and cluster. isNodeDown treats both states
 * as unavailable, while isNodeRealDown counts only the down set.
 */
package com.gk.sws.cache.core.memcached;

import com.gk.sws.cache.core.memcached.cluster.MemcachedCluster;

import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;

import net.rubyeye.xmemcached.MemcachedClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NodeHealthManager implements IHealthManager {
	public static final Logger	log	= LoggerFactory.getLogger(NodeHealthManager.class);
	
	/**
	 * Each map stores its key as the value too, so it works as a thread-safe set.
	 */
	private ConcurrentHashMap<String, String> backingNodeMap = new ConcurrentHashMap<String, String>();//正在回源的节点
	private ConcurrentHashMap<String, String> downNodeMap = new ConcurrentHashMap<String, String>();//down节点列表
	
	
	@Override
	public String addDownNode(InetSocketAddress inetSocketAddress) {
		// Null input or an unresolved address is skipped, and the method returns an empty string
		// instead of a key.
		if(inetSocketAddress==null||inetSocketAddress.getAddress()==null){
			return "";
		}
		 // The key is the IP text plus the port, for example "<ip>:11211". The host name is not
		 // used, so two names that resolve to the same IP share one key.
		 String key = inetSocketAddress.getAddress().getHostAddress()+":"+inetSocketAddress.getPort();
		 downNodeMap.put(key, key);
		 return key;
	}

	@Override
	public String removeDownNode(InetSocketAddress inetSocketAddress) {
		if(inetSocketAddress==null||inetSocketAddress.getAddress()==null){
			return "";
		}
		 String key = inetSocketAddress.getAddress().getHostAddress()+":"+inetSocketAddress.getPort();
		 downNodeMap.remove(key);
		 return key;
	}

	@Override
	public void failBack(MemcachedClient memcachedClient,InetSocketAddress inetSocketAddress,MemcachedCluster cluster) {
		//启动线程来处理
		NodeFailBackTask failback = new NodeFailBackTask(this,cluster,memcachedClient,inetSocketAddress);
		failback.start();
	}

	
	@Override
	public boolean isNodeDown(InetSocketAddress inetSocketAddress) {
		if(inetSocketAddress==null||inetSocketAddress.getAddress()==null){
			// A null or unresolved address is reported as down, whereas the add and remove methods
			// skip such input.
			return true;
		}
		 String key = inetSocketAddress.getAddress().getHostAddress()+":"+inetSocketAddress.getPort();
		 // A node still in the backing set counts as down here until removeBackingNode runs.
		 if(downNodeMap.containsKey(key)||backingNodeMap.containsKey(key)){
			 return true;
		 }
		return false;
	}
	
	@Override
	public boolean isNodeRealDown(InetSocketAddress inetSocketAddress) {
		if(inetSocketAddress==null||inetSocketAddress.getAddress()==null){
			return true;
		}
		 String key = inetSocketAddress.getAddress().getHostAddress()+":"+inetSocketAddress.getPort();
		 if(downNodeMap.containsKey(key)){
			 return true;
		 }
		return false;
	}

	@Override
	public String addBackingNode(InetSocketAddress inetSocketAddress) {
		if(inetSocketAddress==null||inetSocketAddress.getAddress()==null){
			return "";
		}
		// The node is taken out of the down set before being added to backing. After this call
		// isNodeRealDown returns false while isNodeDown still returns true.
		String key = inetSocketAddress.getAddress().getHostAddress()+":"+inetSocketAddress.getPort();
		//从down列表里删除
		downNodeMap.remove(key);
		//回源
		backingNodeMap.put(key,key);
		return key;
	}

	@Override
	public String removeBackingNode(InetSocketAddress inetSocketAddress) {
		if(inetSocketAddress==null||inetSocketAddress.getAddress()==null){
			return "";
		}
		String key = inetSocketAddress.getAddress().getHostAddress()+":"+inetSocketAddress.getPort();
		backingNodeMap.remove(key);
		return key;
	}



}
