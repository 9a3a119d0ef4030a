/*
 * Returns "https" when the net.protocol setting in service-param contains that text, and "http"
 * when it is empty, missing or anything else.
 */
package com.gk.essh.core.notify;

import com.sys.core.util.cm.ConfigManager;

import org.apache.commons.lang3.StringUtils;

public class ConfigUtil {
	public static String getNetProtocol(){
		String str = ConfigManager.getConfiguration("service-param", "net.protocol");
		if(StringUtils.isNotEmpty(str)&&str.contains("https")){
			return "https";
		}
		return "http";
	}
}
