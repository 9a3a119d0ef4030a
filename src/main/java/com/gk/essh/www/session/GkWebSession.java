/*
 * Holds session attributes as string pairs in insertion order and serializes them as
 * "key:value,key:value". The typed getters look up fixed keys, two of which are defined on the
 * GkSession interface. Each getter returns null until the matching attribute is set.
 */
package com.gk.essh.www.session;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * web session 信息, 以 "key:value,key:value" 的形式存放到缓存中
 */
public class GkWebSession implements GkSession {

	/** session类型 */
	public static final String KEY_SESSION_TYPE = "type";
	/** 用户ID */
	public static final String KEY_USER_ID = "user_id";
	/** 所属组织 */
	public static final String KEY_ORG = "org";

	private final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public GkWebSession() {
	}

	@Override
	public String getType() {
		return getAttribute(KEY_SESSION_TYPE);
	}

	@Override
	public String getSessionId() {
		return getAttribute(KEY_SESSION_ID);
	}

	@Override
	public String getUserId() {
		return getAttribute(KEY_USER_ID);
	}

	@Override
	public String getUserName() {
		return getAttribute(KEY_SESSION_USER);
	}

	@Override
	public String getOrg() {
		return getAttribute(KEY_ORG);
	}

	@Override
	public void setAttribute(String key, String value) {
		// Setting an existing key replaces its value but keeps the key's original position in the
		// serialized output.
		attributes.put(key, value);
	}

	@Override
	public String getAttribute(String key) {
		return attributes.get(key);
	}

	/**
	 * @return "key:value,key:value" 形式, AbstractSessionProcessor.parseFrom 可读回
	 */
	@Override
	public String toString() {
		// Example: setting type=web and then user_id=7 gives "type:web,user_id:7". An empty map
		// gives "", and a null value is written as "null".
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : attributes.entrySet()) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(entry.getKey()).append(":").append(entry.getValue());
		}
		return sb.toString();
	}
}
