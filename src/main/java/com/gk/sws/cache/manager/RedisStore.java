/*
 * Implements IDataStore over Spring's StringRedisTemplate, supplied through
 * setStringRedisTemplate. Strings are stored with opsForValue. Objects other than CharSequence are
 * wrapped in a JsonDto and written as fastjson JSON, and getObject reverses that wrapping.
 * Expiries are passed as milliseconds, and every exception is rethrown as DataLoadException. The
 * DATA_TYPE overloads make the same calls as their untyped forms.
 */
package com.gk.sws.cache.manager;

import com.alibaba.fastjson.JSON;
import com.gk.sws.cache.core.common.CacheConstants;
import com.gk.sws.cache.manager.serialize.JsonDto;
import com.sys.core.util.StringUtils;

import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.StringRedisTemplate;

public class RedisStore implements IDataStore {

	StringRedisTemplate stringRedisTemplate ;
	@Override
	public boolean set(String key, String value) throws DataLoadException {
		try {
			stringRedisTemplate.opsForValue().set(key, value);
			return true;
		} catch (Exception e) {
			throw new DataLoadException(e);
		}
	}

	@Override
	public boolean set(String key, String value, CacheConstants.DATA_TYPE type)
			throws DataLoadException {
		try {
			stringRedisTemplate.opsForValue().set(key, value);
			return true;
		} catch (Exception e) {
			throw new DataLoadException(e);
		}
	}

	@Override
	public boolean set(String key, String value, long exp)
			throws DataLoadException {
		try {
			// exp is read as milliseconds, so 30000 keeps the entry for 30 seconds.
			stringRedisTemplate.opsForValue().set(key, value,exp,TimeUnit.MILLISECONDS);
			return true;
		} catch (Exception e) {
			throw new DataLoadException(e);
		}
	}

	@Override
	public boolean set(String key, String value, long exp, CacheConstants.DATA_TYPE type)
			throws DataLoadException {
		try {
			stringRedisTemplate.opsForValue().set(key, value,exp,TimeUnit.MILLISECONDS);
			return true;
		} catch (Exception e) {
			throw new DataLoadException(e);
		}
	}

	@Override
	public String get(String key) throws DataLoadException {
		try {
			return (String) stringRedisTemplate.opsForValue().get(key);
		} catch (Exception e) {
			throw new DataLoadException(e);
		}
	}

	@Override
	public String get(String key, CacheConstants.DATA_TYPE type) throws DataLoadException {
		try {
			return (String) stringRedisTemplate.opsForValue().get(key);
		} catch (Exception e) {
			throw new DataLoadException(e);
		}
	}

	@Override
	public boolean remove(String key) throws DataLoadException {
		try {
			stringRedisTemplate.delete(key);
			return true;
		} catch (Exception e) {
			throw new DataLoadException(e);
		}
	}

	@Override
	public boolean remove(String key, CacheConstants.DATA_TYPE type) throws DataLoadException {
		try {
			stringRedisTemplate.delete(key);
			return true;
		} catch (Exception e) {
			throw new DataLoadException(e);
		}
	}

	@Override
	public boolean setObject(String key, Object value) throws DataLoadException {
		
		// CharSequence values, such as String or StringBuilder, are stored as their plain text
		// without the JsonDto wrapper.
		if( value instanceof CharSequence ) {			
			return this.set(key, value.toString() );
		}
		// getObject undoes this wrapping through JsonDto.toJsonDto and dto.getObject.
		JsonDto dto = new JsonDto( value );
		
		return this.set(key, JSON.toJSONString(dto));
	}

	@Override
	public boolean setObject(String key, Object value, long exp)
			throws DataLoadException {
	
       if( value instanceof CharSequence ) {
			
			return this.set(key, value.toString(), exp );
		}
		JsonDto dto = new JsonDto( value );
		
		return this.set(key, JSON.toJSONString(dto), exp);
	}

	@Override
	public boolean setObject(String key, Object value, CacheConstants.DATA_TYPE type)
			throws DataLoadException {

		// Delegates with the type dropped, so storage is the same as setObject(key, value).
		return this.setObject(key, value);
	}

	@Override
	public boolean setObject(String key, Object value, long exp, CacheConstants.DATA_TYPE type)
			throws DataLoadException {

		return this.setObject(key, value, exp);
	}

	@Override
	public Object getObject(String key) throws DataLoadException {
		
		String jsonstr = this.get(key);
		// A value that StringUtils.isEmpty reports as empty returns null before any JSON parsing.
		if( StringUtils.isEmpty(jsonstr)) {
			return null;
		}
		JsonDto dto = JsonDto.toJsonDto(jsonstr);
		
		return dto.getObject();
	}

	@Override
	public Object getObject(String key, CacheConstants.DATA_TYPE type) throws DataLoadException {
		
		
		return this.getObject(key);
	}
	/**
	 * Every data call goes through this template. Until it is set, set, get and remove fail with a
	 * DataLoadException that wraps the NullPointerException.
	 */
	public void setStringRedisTemplate(StringRedisTemplate stringRedisTemplate) {
		this.stringRedisTemplate = stringRedisTemplate;
	}
	
}
