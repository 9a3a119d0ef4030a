/*
 * Default cache operations on DTOs serialized as XML. Each entry is stored under the key prefix
 * from CacheBaseInfo, then CACHE_STRING_END, then the entity key, and its value is the XML from
 * the info's JaxbBinder. Reads turn the XML back into objects. The cache is fetched from
 * CacheConnectFactory on every call. Listing all keys is not supported here and is left to
 * subclasses.
 */
package com.gk.sws.cache.core.impl;

import static com.gk.sws.cache.core.common.CacheConstants.CACHE_STRING_END;

import com.gk.sws.cache.core.CacheConnectFactory;
import com.gk.sws.cache.core.IGkCache;
import com.gk.sws.cache.core.dto.CacheBaseDto;
import com.gk.sws.cache.core.exception.CacheConnectException;
import com.gk.sws.cache.core.exception.CacheUnSupportException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CacheBaseTemplate {

	public static final Logger log = LoggerFactory.getLogger(CacheBaseTemplate.class);
	
	
	public final IGkCache getCache() throws CacheConnectException {
		return CacheConnectFactory.getCache();
	}

	public final <T extends CacheBaseDto> String getKeyPre(
			CacheBaseInfo<T> cacheBaseInfo) {
		return cacheBaseInfo.getKeyPre();
	}

	public <T extends CacheBaseDto> T get(Serializable key,
			CacheBaseInfo<T> cacheBaseInfo) throws CacheConnectException {
		// For entity key 42, the lookup key is the prefix, then "$", then 42. A null or blank
		// cached value returns null.
		String xml = (String) getCache().get(
				new StringBuffer(getKeyPre(cacheBaseInfo)).append(
						CACHE_STRING_END).append(key).toString());
		if (StringUtils.isNotBlank(xml)) {
			return (T) cacheBaseInfo.getJaxbBinder().fromXml(xml);
		} else
			return null;
	}

	public  <T extends CacheBaseDto> boolean remove(Serializable key,
			CacheBaseInfo<T> cacheBaseInfo) throws CacheConnectException {
		String keyPre = getKeyPre(cacheBaseInfo);
		boolean result = getCache().remove(
				new StringBuffer(keyPre).append(CACHE_STRING_END)
						.append(key).toString());
		// Only the prefix is logged, not the full key.
		if (log.isDebugEnabled())
			log.debug(new StringBuilder("cache-core remove cache of key:")
					.append(keyPre).toString());
		return result;
	}
	
	public  <T extends CacheBaseDto> boolean save(T dto,long expiry,CacheBaseInfo<T> cacheBaseInfo) throws CacheConnectException {
		boolean result=false;
		// A null dto writes nothing and returns false.
		if (dto != null) {
			String  xml=cacheBaseInfo.getJaxbBinder().toXml(dto);
			result=getCache().set(
					new StringBuffer(getKeyPre(cacheBaseInfo)).append(
							CACHE_STRING_END).append(dto.getKey()).toString(),
							xml,expiry);
		}
		return result;
	}
	
	public <T extends CacheBaseDto,PK extends Serializable>  Map<PK, T> get(List<PK> keyList,
			CacheBaseInfo<T> cacheBaseInfo) throws CacheConnectException {
		
		// A null list returns null, and an empty list returns an empty map, without calling the
		// cache.
		if (keyList == null)
			return null;
		if(keyList.isEmpty())
			return new HashMap<PK, T>();
		List<String> keys=new ArrayList<String>();
		for(PK pk: keyList){
			keys.add(new StringBuffer(getKeyPre(cacheBaseInfo)).append(
					CACHE_STRING_END).append(pk).toString());
		}
		Map<String, Object> values= getCache().get(keys);
		int i=0;
       Map<PK, T> result=new HashMap<PK, T>();
		// i tracks the position in keys, which was built in keyList order, so each hit is stored
		// under its own PK. Misses are left out of the map, and a repeated PK keeps one entry.
		for(Iterator<String> it=keys.iterator(); it.hasNext();) {
			Object object =values.get(it.next());
			if(object!=null)
				result.put(keyList.get(i),(T)cacheBaseInfo.getJaxbBinder().fromXml(object.toString()));
			 i++;
		}
		return result;
	}
	
	
	public  <T extends CacheBaseDto> String[] getKeyList(CacheBaseInfo<T> cacheBaseInfo) throws CacheUnSupportException, CacheConnectException
	{
		throw new CacheUnSupportException();
	}

	
	

}
