/*
 * Loads memcached cluster settings from an XML file into an object that serves them through the
 * MemcachedCluster interface. The static build method finds the file, parses it with external
 * entities disabled, and copies each optional child element of the configuration root into a
 * field. Server entries are grouped by their type attribute into a primary map and a backup map.
 * getServers and getBackupServers flatten those maps into plain address arrays. The other
 * interface methods return stored fields or fixed values.
 */
package com.gk.sws.cache.core.memcached.cluster;

import com.gk.sws.cache.core.common.CacheConstants;
import com.gk.sws.cache.core.exception.DefinitionException;
import com.gk.sws.cache.core.memcached.IHealthManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * memcached集群配置 已废弃
 * 
 */
@Deprecated
public class XmlMemcachedCluster implements MemcachedCluster {

	@Override
	public String[] getServers() {
		// Null only when no map was ever set. build always sets a map, possibly empty, so a built
		// instance returns an array, which is empty when there are no server elements.
		if (serverMap == null) {
			return null;
		}
		Iterator<List<CacheServer>> it = serverMap.values().iterator();
		return this.getServersByIt(it);
	}

	/**
	 * Walks every list in map iteration order, adding each major address and then its backup if it
	 * has one. For example, lists [m1 with backup b1] and [m2] give {m1, b1, m2}. The order across
	 * data types follows HashMap iteration and is not fixed.
	 */
	private String[] getServersByIt(Iterator<List<CacheServer>> it) {
		List<String> list = new ArrayList<>();
		while (it.hasNext()) {
			Iterator<CacheServer> cacheServerIt = it.next().iterator();
			while (cacheServerIt.hasNext()) {
				CacheServer cacheServer = cacheServerIt.next();
				list.add(cacheServer.getMajor());
				if (cacheServer.getBackup() != null) {
					list.add(cacheServer.getBackup());
				}
			}
		}
		return list.toArray(new String[0]);
	}

	@Override
	public String[] getBackupServers() {
		// Unlike getServers, an empty backup map also yields null rather than an empty array, so
		// callers must check for null.
		if (backupServerMap == null || backupServerMap.size() < 1) {
			return null;
		}
		Iterator<List<CacheServer>> it = backupServerMap.values().iterator();
		return this.getServersByIt(it);
	}

	private IHealthManager healthManager;

	@Override
	public IHealthManager getHealthManager() {
		return healthManager;
	}

	@Override
	public void setHealthManager(IHealthManager healthManager) {
		this.healthManager = healthManager;
	}

	/**
	 * Tries the path as given, then under "conf/", then as a classpath resource. It throws
	 * DefinitionException when none exists, when parsing fails, or when a value cannot be
	 * converted.
	 */
	public static XmlMemcachedCluster build(String str) throws DefinitionException {
		XmlMemcachedCluster config = new XmlMemcachedCluster();

		Document doc = null;
		try {
			File file = new File(str);
			if (file == null || !file.exists()) {
				file = new File("conf/" + str);
			}
			if (file == null || !file.exists()) {
				// The resource URL path is percent-encoded, so it is decoded before use: "%20"
				// becomes a space. A resource inside a jar yields a path that File.exists rejects,
				// and the check below then throws.
				URL resource = XmlMemcachedCluster.class.getClassLoader().getResource(str);
				if (resource != null) {
					file = new File(URLDecoder.decode(resource.getPath(), "utf-8"));
				}
			}
			if (file == null || !file.exists()) {
				throw new DefinitionException("加载memcached.conf.xml文件错误!");
			}
			SAXReader reader = new SAXReader();
			// 禁止加载外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc = reader.read(file);
		} catch (DocumentException e) {
			throw new DefinitionException("xml文件格式错误-->", e);
		} catch (UnsupportedEncodingException e) {
			throw new DefinitionException("xml文件格式错误-->", e);
		} catch (SAXException e) {
			throw new DefinitionException("xml文件格式错误-->", e);
		}
		doc.selectSingleNode("/configuration");
		Element configurationElement = (Element) doc.selectSingleNode("/configuration");
		// attributeValue returns null for a missing attribute, and "".equalsIgnoreCase(null) is
		// false. Only a version attribute that is present but empty is rejected.
		if ("".equalsIgnoreCase(configurationElement.attributeValue("version"))) {
			throw new DefinitionException("版本号错误");
		}
		try {
			Node nameNode = doc.selectSingleNode("/configuration/cache-name");
			if (nameNode != null && StringUtils.isNotBlank(nameNode.getText())) {
				config.setCacheName(nameNode.getText());
			}

			// Every optional setting follows the same pattern: an absent or blank element keeps
			// the field default, otherwise the text is parsed. parseInt and parseLong throw
			// NumberFormatException, a subclass of IllegalArgumentException, so bad numbers reach
			// the catch below.
			Node node = configurationElement.selectSingleNode("connection-pool-size");
			if (node != null && StringUtils.isNotBlank(node.getText())) {
				// A value such as "abc" fails here, and build then throws DefinitionException.
				config.setConnectionPoolSize(Integer.parseInt(node.getText()));
			}
			node = configurationElement.selectSingleNode("connect-timeout");
			if (node != null && StringUtils.isNotBlank(node.getText())) {
				config.setConnectTimeout(Long.parseLong(node.getText()));
			}
			node = configurationElement.selectSingleNode("opt-timeout");
			if (node != null && StringUtils.isNotBlank(node.getText())) {
				config.setOptTimeout(Long.parseLong(node.getText()));
			}
			node = configurationElement.selectSingleNode("fail-back");
			if (node != null && StringUtils.isNotBlank(node.getText())) {
				// parseBoolean never throws. Any text other than "true" in any letter case gives
				// false, so "yes" gives false.
				config.setFailBack(Boolean.parseBoolean(node.getText()));
			}
			node = configurationElement.selectSingleNode("receive-buf");
			if (node != null && StringUtils.isNotBlank(node.getText())) {
				config.setReceiveBuf(Integer.parseInt(node.getText()));
			}
			node = configurationElement.selectSingleNode("send-buf");
			if (node != null && StringUtils.isNotBlank(node.getText())) {
				config.setSendBuf(Integer.parseInt(node.getText()));
			}
			node = configurationElement.selectSingleNode("tcp-nodelay");
			if (node != null && StringUtils.isNotBlank(node.getText())) {
				config.setTcpNodelay(Boolean.parseBoolean(node.getText()));
			}
			node = configurationElement.selectSingleNode("merge-factor");
			if (node != null && StringUtils.isNotBlank(node.getText())) {
				config.setMergeFactor(Integer.parseInt(node.getText()));
			}
			node = configurationElement.selectSingleNode("optimize-merge-buffer");
			if (node != null && StringUtils.isNotBlank(node.getText())) {
				config.setOptimizeMergeBuffer(Boolean.parseBoolean(node.getText()));
			}
			node = configurationElement.selectSingleNode("enable-heart-beat");
			if (node != null && StringUtils.isNotBlank(node.getText())) {
				config.setEnableHeartBeat(Boolean.parseBoolean(node.getText()));
			}
			node = configurationElement.selectSingleNode("enable-stats");
			if (node != null && StringUtils.isNotBlank(node.getText())) {
				config.setEnableStats(Boolean.parseBoolean(node.getText()));
			}
			// Both maps are always assigned, even when the list elements are absent, in which case
			// they are empty.
			Iterator<Element> serverNodeIt = configurationElement.selectNodes("server-list/server").iterator();
			config.setServerMap(handleServerList(serverNodeIt));
			Iterator<Element> backupserverNodeIt = configurationElement.selectNodes("backup-server-list/server").iterator();
			config.setBackupServerMap(handleServerList(backupserverNodeIt));

		} catch (IllegalArgumentException e) {
			throw new DefinitionException("参数设置错误", e);
		}
		return config;
	}

	/**
	 * Builds a new map from data type to servers on each call. Element order is kept within each
	 * list.
	 */
	private static Map<CacheConstants.DATA_TYPE, List<CacheServer>> handleServerList(Iterator<Element> serverNodeIt) {
		Map<CacheConstants.DATA_TYPE, List<CacheServer>> serverMap = new HashMap<>();
		while (serverNodeIt.hasNext()) {
			Element serverNode = serverNodeIt.next();
			CacheServer cacheServer = new CacheServer();
			String type = serverNode.attributeValue("type");
			if (StringUtils.isNotBlank(type)) {
				// Locale.ENGLISH keeps the upper-casing free of locale-specific rules such as the
				// Turkish dotted i, so a lowercase attribute matches the enum constant.
				cacheServer.setDataType(CacheConstants.DATA_TYPE.valueOf(type.toUpperCase(Locale.ENGLISH)));
			}
			// Text "h1:11211,h2:11211" gives major "h1:11211" and backup "h2:11211". Any address
			// after the second is ignored.
			String[] servers = StringUtils.split(serverNode.getTextTrim(), ",");
			cacheServer.setMajor(servers[0]);
			if (servers.length > 1) {
				cacheServer.setBackup(servers[1]);
			}
			// An entry without a type attribute keeps whatever data type a new CacheServer starts
			// with. HashMap also accepts null as a key.
			if (serverMap.get(cacheServer.getDataType()) == null) {
				serverMap.put(cacheServer.getDataType(), new ArrayList<CacheServer>());
			}
			serverMap.get(cacheServer.getDataType()).add(cacheServer);
		}
		return serverMap;
	}

	/**
	 * Defaults that stay in effect when the matching element is absent.
	 */
	private String cacheName = "memcache";
	private int connectionPoolSize = 0;
	private long connectTimeout = 0l;
	private long optTimeout = 0l;
	private int receiveBuf = 0;
	private int sendBuf = 0;
	/**
	 * The Boolean wrappers remain null when their element is absent, so null means the setting was
	 * not given, not that it is false.
	 */
	private Boolean tcpNodelay;
	/**
	 * build reads no element for this value, so only setSessionIdleTimeout changes it from 0.
	 */
	private long sessionIdleTimeout = 0l;
	private int mergeFactor;
	private Boolean optimizeMergeBuffer;
	private Boolean enableHeartBeat;
	private Boolean enableStats;
	private boolean failBack = false;
	private Map<CacheConstants.DATA_TYPE, List<CacheServer>> serverMap;
	private Map<CacheConstants.DATA_TYPE, List<CacheServer>> backupServerMap;

	@Override
	public String getCacheName() {
		return cacheName;
	}

	@Override
	public long getOptTimeout() {
		return optTimeout;
	}

	public void setOptTimeout(long optTimeout) {
		this.optTimeout = optTimeout;
	}

	@Override
	public long getConnectTimeout() {
		return connectTimeout;
	}

	/**
	 * This overload unboxes its argument, so passing null throws NullPointerException. build
	 * passes the primitive from parseLong, which selects the long overload below.
	 */
	public void setConnectTimeout(Long connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	@Override
	public Map<CacheConstants.DATA_TYPE, List<CacheServer>> getServerMap() {
		return serverMap;
	}

	public void setServerMap(Map<CacheConstants.DATA_TYPE, List<CacheServer>> serverMap) {
		this.serverMap = serverMap;
	}

	@Override
	public Map<CacheConstants.DATA_TYPE, List<CacheServer>> getBackupServerMap() {
		return backupServerMap;
	}

	public void setBackupServerMap(Map<CacheConstants.DATA_TYPE, List<CacheServer>> backupServerMap) {
		this.backupServerMap = backupServerMap;
	}

	@Override
	public int getConnectionPoolSize() {
		return connectionPoolSize;
	}

	public void setConnectionPoolSize(int connectionPoolSize) {
		this.connectionPoolSize = connectionPoolSize;
	}

	@Override
	public boolean isFailBack() {
		return failBack;
	}

	public void setFailBack(boolean failBack) {
		this.failBack = failBack;
	}

	@Override
	public int getReceiveBuf() {
		return receiveBuf;
	}

	public void setReceiveBuf(int receiveBuf) {
		this.receiveBuf = receiveBuf;
	}

	@Override
	public int getSendBuf() {
		return sendBuf;
	}

	public void setSendBuf(int sendBuf) {
		this.sendBuf = sendBuf;
	}

	@Override
	public Boolean getTcpNodelay() {
		return tcpNodelay;
	}

	public void setTcpNodelay(Boolean tcpNodelay) {
		this.tcpNodelay = tcpNodelay;
	}

	@Override
	public long getSessionIdleTimeout() {
		return sessionIdleTimeout;
	}

	public void setSessionIdleTimeout(long sessionIdleTimeout) {
		this.sessionIdleTimeout = sessionIdleTimeout;
	}

	@Override
	public int getMergeFactor() {
		return mergeFactor;
	}

	public void setMergeFactor(int mergeFactor) {
		this.mergeFactor = mergeFactor;
	}

	@Override
	public Boolean getOptimizeMergeBuffer() {
		return optimizeMergeBuffer;
	}

	public void setOptimizeMergeBuffer(Boolean optimizeMergeBuffer) {
		this.optimizeMergeBuffer = optimizeMergeBuffer;
	}

	@Override
	public Boolean getEnableHeartBeat() {
		return enableHeartBeat;
	}

	public void setEnableHeartBeat(Boolean enableHeartBeat) {
		this.enableHeartBeat = enableHeartBeat;
	}

	@Override
	public Boolean getEnableStats() {
		return enableStats;
	}

	public void setEnableStats(Boolean enableStats) {
		this.enableStats = enableStats;
	}

	public void setConnectTimeout(long connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/**
	 * This method and the three after it return fixed values. build reads nothing for them.
	 */
	@Override
	public List<String> getDeploys() {
		return null;
	}

	@Override
	public int getCasKeyHash() {
		return 10;
	}

	@Override
	public String getSessionServer() {
		return null;
	}

	@Override
	public String getSessionStandbyServer() {
		return null;
	}

}
