/*
 * Contract that turns one row's attribute map into a caller-chosen result object.
 */
package com.gk.sys.ws.util;

import java.util.Map;

public abstract interface IWsResponseConverter<T> {
	public T convert(Map<String, String> attributes);
}
