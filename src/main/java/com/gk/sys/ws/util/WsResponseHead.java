/*
 * Stores head attributes in a string map; the result code and message are just the entries under
 * the keys result_code and message, so setAttribute with those keys has the same effect as the
 * typed setters.
 */
package com.gk.sys.ws.util;

import java.util.HashMap;
import java.util.Map;

public class WsResponseHead {

	/**
	 * A later put with the same key replaces the earlier value.
	 */
	private Map<String, String> attribute = new HashMap<String, String>();

	public void setAttribute(String key,String value){
		this.attribute.put(key, value);
	}
	
	public String getAttribute(String key) {
		return this.attribute.get(key);
	}
	
	public String getResultCode(){
		return this.attribute.get("result_code");
	}
	
	public void setResultCode(String resultCode){
		this.attribute.put("result_code",resultCode);
	}
	public String getMessage(){
		return this.attribute.get("message");
	}
	
	public void setMessage(String message){
		this.attribute.put("message",message);
	}

}
