/*
 * Cluster settings for a Coherence-backed cache: the cluster name, the connect model, and the
 * broadcast address and port, with setters for the last three.
 */
package com.gk.sws.cache.core.coherence;

import com.gk.sws.cache.core.CacheCluster;

public interface CoherenceCluster extends CacheCluster {

	public String getClusterName();

	public String getConnectModel();

	public void setConnectModel(String connectModel);

	public String getBroadcastAddress();

	public void setBroadcastAddress(String broadcastAddress);

	public int getBroadcastPort();

	public void setBroadcastPort(int broadcastPort);

}
