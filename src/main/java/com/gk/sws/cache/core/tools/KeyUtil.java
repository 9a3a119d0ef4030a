/*
 * Builds and inspects cache keys laid out as deploy name, "#", data-type ordinal, "#", then the
 * rest of the key, with the deploy name taken from CacheConnectFactory. The session checks read
 * the second "#"-separated field. The other checks look only at the key's suffix or at the text
 * after the last "$".
 */
package com.gk.sws.cache.core.tools;

import com.gk.sws.cache.core.CacheConnectFactory;
import com.gk.sws.cache.core.common.CacheConstants;

public class KeyUtil {
	public final static String KEY_SPLIT_S="#";
	public final static String KEY_SPLIT_D="$";
	public final static String KEY_SPLIT_KEY="k";
	/**
	 * 判断Key对应的数据是否需要持久化，会话数据不需要持久化。
	 * 
	 * @param key
	 * @return
	 */
	public static boolean hasPersistence(String key)
	{
		if(null!=key&&!key.equals(""))
		{
			// String.split drops trailing empty fields, so "dep#" yields one item and takes the
			// non-session branch; "#" has no regex meaning, so the split is literal.
			String[] keyItems=key.split(KEY_SPLIT_S);
			if(null!=keyItems&&keyItems.length>=2)
			{
				String dataType=keyItems[1];
				if(dataType.equals(CacheConstants.DATA_TYPE.SESSION.ordinal()+""))
				{
					return false;
				}
				else {
					return true;
				}
			}
			else{
				return true;
			}
		}
		else{
			return true;
		}
	}
	/**
	 * Returns the exact negation of hasPersistence for every input, including null, empty and keys
	 * with fewer than two fields.
	 */
	public static boolean isSession(String key)
	{
		if(null!=key&&!key.equals(""))
		{
			String[] keyItems=key.split(KEY_SPLIT_S);
			if(null!=keyItems&&keyItems.length>=2)
			{
				String dataType=keyItems[1];
				if(dataType.equals(CacheConstants.DATA_TYPE.SESSION.ordinal()+""))
				{
					return true;
				}
				else {
					return false;
				}
			}
			else{
				return false;
			}
		}
		else{
			return false;
		}
	}
	public static String getKeyPre()
	{
		return CacheConnectFactory.getDeployName() + KEY_SPLIT_S+CacheConstants.DATA_TYPE.SESSION.ordinal()+KEY_SPLIT_S;
	}
	public static String getKeyPre(CacheConstants.DATA_TYPE dataType)
	{
		return CacheConnectFactory.getDeployName() + KEY_SPLIT_S+dataType.ordinal()+KEY_SPLIT_S;
	}
	public static String getKeyPre(String deployId)
	{
		return CacheConnectFactory.getDeployName(deployId)+KEY_SPLIT_S+CacheConstants.DATA_TYPE.SESSION.ordinal()+KEY_SPLIT_S;
	}
	public static String getKeyPre(String deployId,CacheConstants.DATA_TYPE dataType)
	{
		return CacheConnectFactory.getDeployName(deployId)+KEY_SPLIT_S+dataType.ordinal()+KEY_SPLIT_S;
	}
	public static String getObjectKey(String fullKey)
	{
		// Example: "dep#1#user$42" gives "42"; with no "$", lastIndexOf returns -1, so the whole
		// key is returned.
		return fullKey.substring(fullKey.lastIndexOf(KEY_SPLIT_D)+1);
	}
	
	public static boolean isStandByKey(String key) {
		
		if( null==key || key.isEmpty() ) return false;
		
		return key.endsWith( "_&SB" );
	}
	
	public static boolean isListKey(String key) {
		
        if( null==key || key.isEmpty() ) return false;
		
		return key.endsWith( "_&LE" );
	}
}
