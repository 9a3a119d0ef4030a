/*
 * Process-wide static registries: one maps keys to HppChannel objects, the other maps keys to
 * client session ids. A blank key makes the lookup and channel removal methods return null without
 * touching the maps.
 */
package com.gk.sys.sws.core.hpp.util;

import com.gk.sys.sws.core.hpp.HppChannel;
import com.sys.core.util.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

public class ContextUtil {

	private static ConcurrentHashMap<String, HppChannel> channelMap = new ConcurrentHashMap<String, HppChannel>();
	private static ConcurrentHashMap<String, Long> clientSessionMap = new ConcurrentHashMap<String, Long>();

	public static ConcurrentHashMap<String, HppChannel> getChannelMap() {
		return channelMap;
	}

	public static void addHppChannel(String key, HppChannel channel) {
		channelMap.put(key, channel);
	}

	public static HppChannel getHppChannel(String key) {
		if(StringUtils.isNotBlank(key)){
			return channelMap.get(key);
		}
		return null;
	}

	public static HppChannel delHppChannel(String key) {
		HppChannel channel = null;
		if(StringUtils.isNotBlank(key)){
			channel = channelMap.remove(key);
			if(channel != null) {
				// A removed channel is cleared before it is returned, so the caller always gets an
				// already cleared channel.
				channel.clear();
			}
		}
		return channel;
	}

	public static Long getClientSession(String key) {
		if(StringUtils.isNotBlank(key)){
			return clientSessionMap.get(key);
		}
		return null;
	}

	public static void addClientSession(String key, long sessionId) {
		// Overwrites any id already stored under the key.
		clientSessionMap.put(key, sessionId);
	}

	public static Long delClientSession(String key, Long sessionId) {
		Long sid = clientSessionMap.get(key);
		// Removes only when the stored id equals the given one, so a caller holding an older id
		// cannot drop a newer session registered under the same key. Otherwise it returns null.
		if (sid != null && sessionId != null && sid.longValue() == sessionId.longValue()) {
			return clientSessionMap.remove(key);
		}
		return null;
	}
}
