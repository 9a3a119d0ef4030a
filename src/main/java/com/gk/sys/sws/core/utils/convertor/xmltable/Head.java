/*
 * Keeps string attributes in a map keyed by name; the result code and message accessors read and
 * write the fixed keys result_code and message in that same map.
 */
package com.gk.sys.sws.core.utils.convertor.xmltable;

import java.util.HashMap;
import java.util.Map;

public class Head {
	private Map<String, String> attribute = new HashMap<String, String>();

	public void setAttribute(String key, String value){
		attribute.put(key, value);
	}

	/**
	 * Returns null for a key never set.
	 */
	public String getAttribute(String key){
		return attribute.get(key);
	}

	public String getResultCode(){
		return attribute.get("result_code");
	}

	public void setResultCode(String resultCode){
		attribute.put("result_code", resultCode);
	}

	public String getMessage(){
		return attribute.get("message");
	}

	public void setMessage(String message){
		attribute.put("message", message);
	}
}
