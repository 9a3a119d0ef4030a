/*
 * Talks to a live memcached through the static cache helpers and the connection factory, both set
 * up from cache-connect.properties. The tests write, read, multi-get and delete plain keys, apply
 * compare-and-swap updates and build bucketed lists. They also check that the connection builder
 * rejects a configuration that lacks a default deployment or names an unknown cluster type.
 */
package com.gk.sws.cache.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gk.sws.cache.core.cacheclient.cas.process.CasEntry;
import com.gk.sws.cache.core.cacheclient.cas.process.ICASProcessor;
import com.gk.sws.cache.core.common.CacheConstants;
import com.gk.sws.cache.core.exception.DefinitionException;
import com.gk.sws.cache.core.tools.CacheUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.Test;

/**
 * 经 classpath:cache-connect.properties 连接 127.0.0.1:11211 上的 memcached:
 * 读写删除、批量读取、CAS 与分桶列表; 以及配置错误的拒绝。
 */
public class MemcachedCacheTest {

	/**
	 * The per-instance nanoTime prefix keeps keys from colliding with those of earlier runs on the
	 * same server.
	 */
	private final String id = "t" + System.nanoTime();

	@Test
	public void setGetMultiGetAndRemove() throws Exception {
		CacheUtil.set(id + "a", (Object) "va", CacheConstants.DATA_TYPE.TEMP);
		CacheUtil.set(id + "b", (Object) "vb", CacheConstants.DATA_TYPE.TEMP);
		assertEquals("va", CacheUtil.get(id + "a", CacheConstants.DATA_TYPE.TEMP));
		// 键前缀: 部署名称#数据类型序号#
		String pre = "essh#" + CacheConstants.DATA_TYPE.TEMP.ordinal() + "#";
		// getKey reads the full stored key, so with TEMP at ordinal n and id t5 the key is
		// "essh#n#t5b".
		assertEquals("vb", CacheUtil.getKey(pre + id + "b"));

		Map<String, Object> map = CacheConnectFactory.getCache("default")
				.get(Arrays.asList(pre + id + "a", pre + id + "b", pre + id + "none"));
		// Missing keys are left out of the map, so three requested keys give two entries.
		assertEquals(2, map.size());
		assertEquals("va", map.get(pre + id + "a"));

		CacheUtil.delete(id + "a", CacheConstants.DATA_TYPE.TEMP);
		assertNull(CacheUtil.get(id + "a", CacheConstants.DATA_TYPE.TEMP));

	}

	@Test
	public void casAndBucketLists() throws Exception {
		IGkCache cache = CacheConnectFactory.getCache();
		ICASProcessor append = new ICASProcessor() {
			private static final long serialVersionUID = 1L;

			public Object process(CasEntry entry) {
				entry.setValue(entry.getValue() + "x");
				return "done";
			}
		};
		// cas returns whatever process returns; each call appends one x, so two calls leave "xx".
		assertEquals("done", cache.cas(id + "cas", append));
		cache.cas(id + "cas", append);
		assertEquals("xx", cache.get(id + "cas"));

		// 值按哈希分到多个桶, getList 合并所有桶; 重复加入只保留一个
		for (int i = 0; i < 12; i++) {
			CacheUtil.addToList(id + "list", "m" + i);
		}
		CacheUtil.addToList(id + "list", "m3");
		CacheUtil.removeFromList(id + "list", "m5");
		TreeSet<String> members = new TreeSet<String>(Arrays.asList(CacheUtil.getList(id + "list")));
		// Twelve adds, a repeated add of m3 and a removal of m5 leave 11 distinct members.
		assertEquals(11, members.size());
		assertTrue(members.contains("m11") && !members.contains("m5"));
		// A list that was never written gives an empty array, not null.
		assertArrayEquals(new String[0], CacheUtil.getList(id + "empty"));
	}

	@Test
	public void configErrorsAreRefused() {
		Properties p = new Properties();
		p.setProperty("cache.deploy.other", "x");
		p.setProperty("cache.deploy.other.cluster", "c");
		p.setProperty("cache.cluster.c.type", "memcached");
		try {
			CacheConnect.Builder.build(p);
			fail("没有 default 部署");
		} catch (DefinitionException e) {
		}
		// The same properties are reused: a default deployment now exists, but its cluster type is
		// not memcached.
		p.setProperty("cache.deploy.default", "x");
		p.setProperty("cache.deploy.default.cluster", "bad");
		p.setProperty("cache.cluster.bad.type", "ehcache");
		try {
			CacheConnect.Builder.build(p);
			fail("集群类型错误");
		} catch (DefinitionException e) {
		}
	}

}
