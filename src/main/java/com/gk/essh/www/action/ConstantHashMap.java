/*
 * Lazily fills a string map: a missed key such as "a,b" is resolved through the viewHelper service
 * as getView("a", "b") and cached.
 */
package com.gk.essh.www.action;

import com.gk.essh.core.ServiceLocator;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConstantHashMap extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
	private static final Logger log = LoggerFactory.getLogger(ConstantHashMap.class);

	@Override
	public String get(Object key) {
		String keyString = String.valueOf(key);
		String value = super.get(key);
		if(value == null){
			try {
				// A key with no comma makes keys[1] throw; the catch logs it and get returns null.
				String[] keys = keyString.split(",");
				IViewHelper viewHelper =  (IViewHelper)ServiceLocator.findService("viewHelper");
				if(viewHelper != null){
					value = viewHelper.getView(keys[0], keys[1]);
					// Null results are not stored, so they are looked up again on the next call.
					if(value != null)
						super.put(String.valueOf(key), value);
					return value;
				}
				log.warn("viewHelper is not definned");
				return "";
			} catch (Exception e) {
				log.error("find view error.", e);
			}
		}
		return value;
	}
}
