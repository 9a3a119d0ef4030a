/*
 * Resolves localized text through the service registered as "localeTextService". The service is
 * looked up again on every call. Each overload returns an empty string when no such service is
 * found.
 */
package com.gk.essh.util;

import com.gk.essh.core.ServiceLocator;
import com.gk.essh.core.localejs.ILocaleTextService;
import com.sys.core.util.StringUtils;
import com.sys.core.util.cm.ConfigManager;

public class LocaleTextUtil {
	
	public static String getLocalText(String code){		
		ILocaleTextService textService=(ILocaleTextService)ServiceLocator.findService("localeTextService");
		if(textService==null){
			return "";
		}
		
		// When no language is passed, the configured default from "sysparam" / "language.default"
		// is used, falling back to "zh_CN" when that value is empty.
		String language=ConfigManager.getConfiguration("sysparam","language.default");
		if(StringUtils.isEmpty(language)){
			language="zh_CN";
		}
		
		return textService.getLocalText(code, language);		
	}
	
	/**
	 * 从缓存中使用国际化信息
	 * @param code
	 * @param language
	 * @return
	 */
	public static String getLocalText(String code,String language){		
		ILocaleTextService textService=(ILocaleTextService)ServiceLocator.findService("localeTextService");
		if(textService==null){
			return "";
		}       
		
		
		return textService.getLocalText(code, language);		
	}
	
	//变量模板
	public static String getLocalText(String code,Object[] args){		
		ILocaleTextService textService=(ILocaleTextService)ServiceLocator.findService("localeTextService");
		if(textService==null){
			return "";
		}
		
		return textService.getLocalText(code,args);		
	}
	
	/**
	 * 从缓存中使用国际化信息
	 * @param code
	 * @param language
	 * @param args
	 * @return
	 */
	public static String getLocalText(String code,String language,Object[] args){		
		ILocaleTextService textService=(ILocaleTextService)ServiceLocator.findService("localeTextService");
		if(textService==null){
			return "";
		}
		
		// The language and args are both handed straight to the service.
		return textService.getLocalText(code, language,args);		
	}

}
