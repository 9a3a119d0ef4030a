package com.gk.sys.sws.ws;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SWS平台服务管理 services/ServerService 的替身(stand-in)，由Axis2按普通Java类发布(命名空间 http://ws.sws.sys.gk.com)。
 * 只有本程序调用的操作 filterFunctionPrivilege。
 */
public class ServerService {

	/**
	 * 在 urls 中滤出用户有权访问的(属于应用类型 appType 的功能, 且用户有该功能的权限)，每个一行(属性 url)
	 */
	public String filterFunctionPrivilege(String indexCode, long userId, String[] urls, String appType) {
		SwsStore store = SwsServer.getStore();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (urls == null) {
			return TableXml.rows(rows);
		}
		for (String url : urls) {
			for (Map<String, String> function : store.findFunctionsByUrl(url)) {
				if ((SwsStore.isEmpty(appType) || appType.equals(function.get("appType")))
						&& store.hasPrivilege(String.valueOf(userId), function.get("code"))) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					row.put("url", url);
					row.put("code", function.get("code"));
					rows.add(row);
					break;
				}
			}
		}
		return TableXml.rows(rows);
	}
}
