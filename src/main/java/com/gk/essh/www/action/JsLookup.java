/*
 * Resolves substitution keys to text for a fixed locale by asking the locale text service.
 */
package com.gk.essh.www.action;

import com.gk.essh.core.localejs.ILocaleTextService;

import org.apache.commons.lang3.text.StrLookup;

public  class JsLookup extends StrLookup<String> {
	private ILocaleTextService localeTextService;
	private String locale;
	public JsLookup(){}
	public JsLookup(ILocaleTextService localeTextService, String locale){
		this.localeTextService = localeTextService;
		this.locale = locale;
	}
	@Override
	public String lookup(String key) {
		String value = localeTextService.getLocalText(key, locale);
        // Text the service lacks becomes an empty string rather than null.
        return value != null ? value : "";
	}
}
