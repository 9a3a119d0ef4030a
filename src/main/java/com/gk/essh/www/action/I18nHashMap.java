/*
 * HashMap of text keys that fills misses from the "localeTextService" found through
 * ServiceLocator. All lookups use one locale, read at class load from the sysparam
 * language.default setting, with zh_CN kept when the setting is empty or unreadable.
 */
package com.gk.essh.www.action;

import com.gk.essh.core.ServiceLocator;
import com.gk.essh.core.localejs.ILocaleTextService;
import com.sys.core.util.StringUtils;
import com.sys.core.util.cm.ConfigManager;

import java.util.HashMap;

public class I18nHashMap extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
	private static String locale = "zh_CN";
	static {
		try{
			String configLocale = ConfigManager.getConfiguration("sysparam", "language.default");
			if(!StringUtils.isEmpty(configLocale))
				locale = configLocale.trim();
		}catch (Exception e) {
		}
	}
	@Override
	public String get(Object key) {
		String value = super.get(key);
		if(value == null){
			try {
				ILocaleTextService localeTextService =  (ILocaleTextService)ServiceLocator.findService("localeTextService");
				if(localeTextService != null)
					value = localeTextService.getLocalText(String.valueOf(key), locale);
				if(value != null) super.put(String.valueOf(key), value);
			} catch (Exception e) {
			}
		}
		return value;
	}
}
