/*
 * Contract for tracking memcached node health by address, keeping nodes marked down apart from
 * nodes being brought back, and for starting fail-back of a node through a client and its cluster.
 */
package com.gk.sws.cache.core.memcached;

import com.gk.sws.cache.core.memcached.cluster.MemcachedCluster;

import java.net.InetSocketAddress;

import net.rubyeye.xmemcached.MemcachedClient;

public interface IHealthManager {

	
	public String addDownNode(InetSocketAddress inetSocketAddress );
	public String removeDownNode(InetSocketAddress inetSocketAddress );
	public String addBackingNode(InetSocketAddress inetSocketAddress );
	public String removeBackingNode(InetSocketAddress inetSocketAddress );
	
	public void failBack(MemcachedClient memcachedClient,InetSocketAddress inetSocketAddress,MemcachedCluster memcachedCluster);
	
	public boolean isNodeDown(InetSocketAddress inetSocketAddress );
	
	/**
	 * In NodeHealthManager this is narrower than isNodeDown: only the down set counts, not nodes
	 * still being brought back.
	 */
	public boolean isNodeRealDown(InetSocketAddress inetSocketAddress );
}
