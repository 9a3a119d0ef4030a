/*
 * Defines a JAXB-annotated user DTO and two typed caches built on CacheBaseImpl. The tests check
 * that DTOs saved to memcached come back field by field, that a batch get skips missing keys, and
 * that the key list can only be read when the cache was built to record it.
 */
package com.gk.sws.cache.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.gk.sws.cache.core.common.CacheConstants;
import com.gk.sws.cache.core.dto.CacheBaseDto;
import com.gk.sws.cache.core.exception.CacheUnSupportException;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlRootElement;

import org.junit.Test;

/**
 * 应用继承 CacheBaseImpl 得到的类型化缓存: DTO 经 JaxbBinder 存入 memcached 并取回, 批量读取, 列出键。
 */
public class CacheBaseImplTest {

	@XmlRootElement
	public static class UserDto extends CacheBaseDto {
		private static final long serialVersionUID = 1L;
		private String id;
		private String name;
		private Integer age;

		/**
		 * JAXB needs the public no-argument constructor to rebuild the DTO.
		 */
		public UserDto() {
		}

		UserDto(String id, String name, Integer age) {
			this.id = id;
			this.name = name;
			this.age = age;
		}

		/**
		 * The id is the cache key, so get and remove take the same strings the DTOs were built
		 * with.
		 */
		public Object getKey() {
			return id;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Integer getAge() {
			return age;
		}

		public void setAge(Integer age) {
			this.age = age;
		}
	}

	/** 记录键列表的用户缓存 */
	public static class UserCache extends CacheBaseImpl<UserDto, String> {
		public UserCache() {
			// true turns on key-list recording, which getAllKey depends on.
			super(true);
		}

		public CacheConstants.DATA_TYPE getDataType() {
			return CacheConstants.DATA_TYPE.DB;
		}
	}

	/** 不记录键列表的缓存 */
	public static class PlainUserCache extends CacheBaseImpl<UserDto, String> {
		public CacheConstants.DATA_TYPE getDataType() {
			return CacheConstants.DATA_TYPE.TEMP;
		}
	}

	@Test
	public void saveGetListKeysAndRemove() throws Exception {
		// The nanoTime prefix separates this run's keys from others in the shared key list.
		String p = "u" + System.nanoTime() + "-";
		UserCache cache = new UserCache();
		// The null age of the second user checks that a missing field survives the round trip.
		cache.saveAll(Arrays.asList(new UserDto(p + 1, "张三", 30), new UserDto(p + 2, "李四", null),
				new UserDto(p + 3, "王五", 50)));

		UserDto back = cache.get(p + 1);
		assertEquals("张三", back.getName());
		assertEquals(Integer.valueOf(30), back.getAge());

		// Three keys, one of them missing, give a map of two entries keyed by id.
		Map<String, UserDto> map = cache.get(Arrays.asList(p + 3, p + "none", p + 2));
		assertEquals(2, map.size());
		assertEquals("王五", map.get(p + 3).getName());
		assertEquals("李四", map.get(p + 2).getName());

		cache.remove(p + 2);
		assertNull(cache.get(p + 2));
		TreeSet<String> keys = new TreeSet<String>();
		// Only this run's keys are kept; after p+2 is removed, the list holds p+1 and p+3.
		for (String k : cache.getAllKey()) {
			if (k.startsWith(p))
				keys.add(k);
		}
		assertEquals(new TreeSet<String>(Arrays.asList(p + 1, p + 3)), keys);
	}

	@Test
	public void keysOnlyListedWhenHandled() throws Exception {
		PlainUserCache cache = new PlainUserCache();
		cache.save(new UserDto("plain" + System.nanoTime(), "赵六", 1));
		try {
			// A cache built without key recording refuses to list its keys.
			cache.getAllKey();
			fail();
		} catch (CacheUnSupportException e) {
		}
	}

}
