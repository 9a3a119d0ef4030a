/*
 * Coherence cluster settings, read once from a Properties object when the instance is built. The
 * constructor hands the properties and prefix to AbstractCacheCluster. It then looks up each
 * setting by a fixed name through getValue and turns the port text into an int with
 * StringUtil.toInteger. The setters later change these values in memory only.
 */
package com.gk.sws.cache.core.coherence.cluster;

import com.gk.sws.cache.core.AbstractCacheCluster;
import com.gk.sws.cache.core.coherence.CoherenceCluster;
import com.gk.sws.cache.core.tools.StringUtil;

import java.util.Properties;

public class PropertiesCoherenceCluster extends AbstractCacheCluster implements
		CoherenceCluster {

	private String clusterName;
	private String cacheName;
	private String connectModel;
	private String broadcastAddress;
	private int broadcastPort;

	/**
	 * Names of the properties read in the constructor.
	 */
	private static final String CLUSTER_NAME = "name";
	private static final String CACHE_NAME = "cache-name";

	private static final String CONNECT_MODEL = "connect-model";
	private static final String BROADCAST_ADDRESS = "broadcast-address";
	private static final String BROADCAST_PORT = "broadcast-port";

	public PropertiesCoherenceCluster(Properties properties, String prefix) {
		super(properties, prefix);
		this.clusterName = super.getValue(properties, CLUSTER_NAME);
		this.cacheName = super.getValue(properties, CACHE_NAME);
		this.connectModel = super.getValue(properties, CONNECT_MODEL);
		this.broadcastAddress = super.getValue(properties, BROADCAST_ADDRESS);
		// The port is parsed only here, so a later change to the properties is not seen.
		this.broadcastPort = StringUtil.toInteger(super.getValue(properties,
				BROADCAST_PORT));
	}

	/**
	 * The cache name is kept alongside the cluster settings but is not part of the
	 * CoherenceCluster interface.
	 */
	public String getCacheName() {
		return cacheName;
	}

	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	public String getConnectModel() {
		return connectModel;
	}

	public void setConnectModel(String connectModel) {
		this.connectModel = connectModel;
	}

	public String getBroadcastAddress() {
		return broadcastAddress;
	}

	public void setBroadcastAddress(String broadcastAddress) {
		this.broadcastAddress = broadcastAddress;
	}

	public int getBroadcastPort() {
		return broadcastPort;
	}

	public void setBroadcastPort(int broadcastPort) {
		this.broadcastPort = broadcastPort;
	}

	@Override
	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

}
