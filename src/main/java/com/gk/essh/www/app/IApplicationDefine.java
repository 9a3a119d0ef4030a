/*
 * Contract for reading application settings by name, with reload support.
 */
package com.gk.essh.www.app;

import java.util.Map;

public interface IApplicationDefine {

	void reload();

	String getIndexCode();

	Object getMBean();

	Map<String, Object> getAppAttrs();

	Object getAppAttr(String attrName);

}
