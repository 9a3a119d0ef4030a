/*
 * Memcached template that, when CacheBaseInfo asks for key handling, keeps an index of entity keys
 * under the prefix plus "#k" alongside the entries themselves. save and remove update both the
 * entry and that index and report true only when both calls succeed. getKeyList reads the index
 * back.
 */
package com.gk.sws.cache.core.impl;

import static com.gk.sws.cache.core.common.CacheConstants.CACHE_STRING_END;

import com.gk.sws.cache.core.dto.CacheBaseDto;
import com.gk.sws.cache.core.exception.CacheConnectException;
import com.gk.sws.cache.core.exception.CacheUnSupportException;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemcachedCacheBaseTemplate extends CacheBaseTemplate {

	public static final Logger log = LoggerFactory.getLogger(MemcachedCacheBaseTemplate.class);
	
	public <T extends CacheBaseDto> boolean save(T dto,long expiry,
			CacheBaseInfo<T> cacheBaseInfo) throws CacheConnectException {
		// Both flags start true, so a null dto writes nothing and returns true.
		boolean result = true;
		boolean result1 = true;
		if (dto != null) {
			
			String keyPre = getKeyPre(cacheBaseInfo);
			
			String xml= cacheBaseInfo.getJaxbBinder().toXml(dto);
			
			// The key is turned into text once, so the entry key and the index hold the same
			// string.
			String key= new StringBuilder().append(dto.getKey()).toString();
			
			result=getCache().set(
					new StringBuffer(keyPre).append(
							CACHE_STRING_END).append(key).toString(),
							xml,expiry);

			if (cacheBaseInfo.isHandleKeys()) {
				result1=getCache().addToList(
						new StringBuffer(keyPre).append("#")
								.append("k")
								.toString(), key);
			}
		}
		if (result && result1)
			return true;
		return false;
	}
	
	
	
	public <T extends CacheBaseDto> boolean remove(Serializable key,
			CacheBaseInfo<T> cacheBaseInfo) throws CacheConnectException {
		boolean result = true;
		boolean result1 = true;
		String keyPre = getKeyPre(cacheBaseInfo);
		// The key leaves the index before its entry is removed, and the second step runs even if
		// the first returns false.
		if (cacheBaseInfo.isHandleKeys()) {
			result1 = getCache().removeFromList(
					new StringBuffer(keyPre).append("#")
					.append("k")
					.toString(),key.toString());
		}
		result = getCache().remove(
				new StringBuffer(keyPre).append(CACHE_STRING_END)
						.append(key).toString());
		if (result && result1)
			return true;
		return false;
	}
	
	
	
	public <T extends CacheBaseDto> String[] getKeyList(
			CacheBaseInfo<T> cacheBaseInfo) throws CacheUnSupportException,
			CacheConnectException {
		// Without key handling there is no index, so the call is refused.
		if (!cacheBaseInfo.isHandleKeys())
			throw new CacheUnSupportException();
		return getCache().getList(
				new StringBuffer(getKeyPre(cacheBaseInfo)).append("#")
						.append("k").toString());

	}
	
	

}
