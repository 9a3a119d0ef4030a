/*
 * Listens to the xmemcached client's connection events and drives node failback through the
 * cluster's health manager. A disconnect records the node as down. A later connect for a node
 * still marked down adds it to the backing set, then asks the health manager to fail back with the
 * client, address and cluster. The remaining callbacks only log.
 */
package com.gk.sws.cache.core.memcached;

import com.gk.sws.cache.core.memcached.cluster.MemcachedCluster;

import java.net.InetSocketAddress;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedClientStateListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionHealthMonitor  implements MemcachedClientStateListener {
	public static final Logger	log	= LoggerFactory.getLogger(SessionHealthMonitor.class);
	private MemcachedCluster 	cluster;
	
	public SessionHealthMonitor(MemcachedCluster cluster){
		this.cluster =cluster;
	}

	@Override
	public void onConnected(MemcachedClient memcachedClient,
			InetSocketAddress inetSocketAddress) {
		log.info("Connect to "+inetSocketAddress);
		IHealthManager	healthManager = cluster.getHealthManager();
		// Locks on the interned address string, so connect events for the same address check and
		// mark it one at a time while other addresses proceed independently.
		synchronized(inetSocketAddress.toString().intern()){
			if(healthManager.isNodeDown(inetSocketAddress)){
				log.info("start failback node:"+inetSocketAddress);
				healthManager.addBackingNode(inetSocketAddress);
				healthManager.failBack(memcachedClient, inetSocketAddress,cluster);
			}
		}
		
	}

	@Override
	public void onDisconnected(MemcachedClient memcachedClient,
			InetSocketAddress inetSocketAddress) {
		log.info("DisConnect to "+inetSocketAddress);
		IHealthManager	healthManager = cluster.getHealthManager();
		// Marking the node down here is what lets the next onConnected for this address start
		// failback.
		healthManager.addDownNode(inetSocketAddress);
	}

	@Override
	public void onException(MemcachedClient memcachedClient, Throwable throwable) {
		log.info("onException ",throwable);
	}

	@Override
	public void onShutDown(MemcachedClient memcachedClient) {
		log.info("onShutDown  "+memcachedClient.getName());
	}

	@Override
	public void onStarted(MemcachedClient memcachedClient) {
		log.info("onStarted  "+memcachedClient.getName());
	}

}
