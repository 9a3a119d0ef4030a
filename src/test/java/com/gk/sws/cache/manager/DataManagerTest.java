/*
 * Checks the application's data manager against each of its stores: memcached in the default mode,
 * Redis after the third-party setting is turned on, and the sys_share_data table. Memcached and
 * Redis share one routine of reads, writes, typed writes, removal, object storage and expiry. The
 * database case seeds rows with JDBC because writes through the manager are refused. It then reads
 * them back, including a value split into blocks and an expired row, and removes keys. The Spring
 * context is opened once for the whole class.
 */
package com.gk.sws.cache.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gk.essh.extend.entity.Constant;
import com.gk.sws.cache.core.common.CacheConstants;
import com.gk.sws.cache.manager.serialize.XmlSerializer;
import com.sys.core.util.cm.ConfigManager;

import java.sql.Timestamp;
import java.util.Date;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 程序的 dataManager: [cache-store] cache.thirdpart=false 时 single 存入 memcached、非 single 存入数据库,
 * =true 时存入 Redis; 各自的读写删除、过期和对象存取。数据库存储的写入受许可证检查而被拒绝,
 * 其读取、分块、过期与删除用测试以SQL写入的行来检验。
 */
public class DataManagerTest {

	private static ClassPathXmlApplicationContext context;
	private static DataManager dataManager;

	/**
	 * nanoTime keeps keys unique across runs on the shared stores.
	 */
	private final String id = "dm" + System.nanoTime();

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
		dataManager = context.getBean("dataManager", DataManager.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	private static Constant constant(String key) {
		Constant c = new Constant();
		c.setId(7L);
		c.setKey(key);
		// The label holds & and double quotes, which the XML serializer must escape and then
		// restore.
		c.setLabel("男 & \"女\"");
		c.setUsed(1);
		c.setCreateTime(new Date(1400000000000L));
		return c;
	}

	private static void assertConstant(String key, Object o) {
		Constant c = (Constant) o;
		assertEquals(key, c.getKey());
		assertEquals("男 & \"女\"", c.getLabel());
		assertEquals(Integer.valueOf(1), c.getUsed());
		assertEquals(Long.valueOf(7L), c.getId());
		assertEquals(new Date(1400000000000L), c.getCreateTime());
	}

	/** 同一组操作: 读写、按类型区分、删除、对象存取、过期 */
	private void roundTrip(DataManager manager, long ttl, long wait) throws Exception {
		assertTrue(manager.set(id, "v1"));
		assertEquals("v1", manager.get(id));
		// A value stored under the SESSION type must be read back with that same type.
		manager.set(id, "v2", CacheConstants.DATA_TYPE.SESSION);
		assertEquals("v2", manager.get(id, CacheConstants.DATA_TYPE.SESSION));
		assertTrue(manager.remove(id));
		assertNull(manager.get(id));

		assertTrue(manager.setObject(id + "o", constant("sex")));
		assertConstant("sex", manager.getObject(id + "o"));

		manager.set(id + "t", "short", ttl);
		assertEquals("short", manager.get(id + "t"));
		Thread.sleep(wait);
		assertNull(manager.get(id + "t"));
	}

	@Test
	public void memcachedStore() throws Exception {
		assertFalse(dataManager.isThirdStore());
		assertTrue(dataManager.getMemoryStore() instanceof MemcacheStore);
		roundTrip(dataManager, 1000, 2500);
	}

	@Test
	public void redisStore() throws Exception {
		// The setting is switched before the manager is built so that it starts in Redis mode;
		// finally sets it back to false for the other tests.
		ConfigManager.setConfiguration("cache-store", "cache.thirdpart", "true");
		DataManager manager = new DataManager();
		try {
			// Only the Redis store is taken from the context's bean.
			manager.setThirdPartyStore(dataManager.getThirdPartyStore());
			assertTrue(manager.isThirdStore());
			roundTrip(manager, 300, 600);
		} finally {
			ConfigManager.setConfiguration("cache-store", "cache.thirdpart", "false");
		}
		// 确实在 Redis 中, 且单值不带对象包装
		StringRedisTemplate redis = context.getBean(StringRedisTemplate.class);
		manager.set(id + "r", "plain");
		// Reading through the plain string template shows that the value is stored without a
		// wrapper.
		assertEquals("plain", redis.opsForValue().get(id + "r"));
		redis.delete(id + "r");
	}

	/** 如 Hibernate 载入的 createTime 为 Timestamp 时, 序列化再反序列化后仍保留 */
	@Test
	public void timestampCreateTimeSurvivesSerializer() {
		Constant c = constant("sex");
		c.setCreateTime(new Timestamp(1400000000000L));
		XmlSerializer serializer = new XmlSerializer();
		assertConstant("sex", serializer.unSerialize(serializer.serialize(c)));
	}

	@Test
	public void databaseStore() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(context.getBean("dataSource", DataSource.class));
		String insert = "insert into sys_share_data (i_status, c_key, c_value, c_expire_time) values (0, ?, ?, ?)";
		Timestamp later = new Timestamp(System.currentTimeMillis() + 3600000L);
		jdbc.update(insert, id, "v1", later);
		jdbc.update(insert, id + "x", "other", later);
		// A DATA_BLOCK_COUNT_2 value marks a key split into two blocks, stored as key.1 and key.2
		// and joined in order, so "abc" and "def" read back as "abcdef".
		jdbc.update(insert, id + "big", "DATA_BLOCK_COUNT_2", later);
		jdbc.update(insert, id + "big.1", "abc", later);
		jdbc.update(insert, id + "big.2", "def", later);
		jdbc.update(insert, id + "o", new XmlSerializer().serialize(constant("sex")), later);
		// This row expired a minute ago, so get must return null for it.
		jdbc.update(insert, id + "old", "gone", new Timestamp(System.currentTimeMillis() - 60000L));

		// 替换(删去旧行再写入)在一个事务中: 写入被拒绝时旧值仍在
		try {
			// false selects the database store.
			dataManager.set(id, "v", false);
			fail("没有许可证时写入应被拒绝");
		} catch (NullPointerException e) {
			assertTrue(e.getMessage().contains("license"));
		}

		assertEquals("v1", dataManager.get(id, false));
		assertEquals("abcdef", dataManager.get(id + "big", false));
		assertConstant("sex", dataManager.getObject(id + "o", false));
		assertNull(dataManager.get(id + "old", false));

		// 删除一个键连同它的分块, 不影响以它开头的其它键
		assertTrue(dataManager.remove(id + "big", false));
		assertTrue(dataManager.remove(id, false));
		assertNull(dataManager.get(id, false));
		assertEquals("other", dataManager.get(id + "x", false));
		// The count expects two rows still under the prefix, id+"x" among them; the delete after
		// it clears whatever this run left.
		assertEquals(2, jdbc.queryForInt("select count(*) from sys_share_data where c_key like ?", id + "%"));
		jdbc.update("delete from sys_share_data where c_key like ?", id + "%");
	}

}
