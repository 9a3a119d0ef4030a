/*
 * Contract that turns one row's attribute map into a result object.
 */
package com.gk.sys.sws.core.ws.response;

import java.util.Map;

/**
 * 将Map<String, String>转换为指定的类型
 *
 */
public interface IWsResponseConverter {
	public Object convert(Map<String, String> value);
}
