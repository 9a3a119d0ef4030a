/*
 * Looks up the menu function id for a page by calling the remote CommonService web service. It
 * passes this application's index code, the context path and the page URL, then reads the "id"
 * attribute from the reply head. A non-"0" result code throws an ExpectedException carrying that
 * code, and a null reply throws one with "-1". A transport fault is logged and rethrown with "-2".
 */
package com.gk.essh.extend.impl.menu.ws;

import com.gk.essh.exception.ExpectedException;
import com.gk.essh.extend.impl.SwsInfoFinder;
import com.gk.sys.ws.client.ClientUtil;
import com.gk.sys.ws.util.IWsResponseConverter;
import com.gk.sys.ws.util.WsResponse;
import com.gk.sys.ws.util.WsResponseUtils;
import com.sys.core.util.StringUtils;

import java.util.Map;

import org.apache.axis2.AxisFault;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuCrumbsDisposeBySws extends SwsInfoFinder implements
		IMenuCrumbsDisposeBySws {
	private static final Logger log = LoggerFactory
			.getLogger(MenuCrumbsDisposeBySws.class);

	public String getFunctionForCrumbs(String contentPath, String pageUrl) {
		// A blank page URL returns null without any remote call, and MenuHelper turns that null
		// into "".
		if (StringUtils.isBlank(pageUrl)) {
			return null;
		}

		Object[] args = { super.getAppIndexCode(), contentPath, pageUrl };

		String url = getURLPrefix() + getWSLinkInfo() + "services/CommonService";
		String method = "getFunctionForCrumbs";
		try {
			if (log.isDebugEnabled()) {
				log.debug("request sws:" + url + ":" + method);
			}
			String result = ClientUtil.callWs(url, method,
					"http://ws.sws.sys.gk.com", args);
			if (log.isDebugEnabled()) {
				log.debug(result);
			}
			// The converter hands back the raw attribute map unchanged.
			WsResponse<Map<String, String>> response = WsResponseUtils
					.convertResponse(result,
							new IWsResponseConverter<Map<String, String>>() {
								public Map<String, String> convert(
										Map<String, String> attributes) {
									return attributes;
								}
							});
			if (response == null || !"0".equals(response.getResultCode())) {
				ExpectedException expectedException = null;
				if (response == null) {
					expectedException = new ExpectedException("-1");
				} else {
					expectedException = new ExpectedException(response.getResultCode());
				}
				throw expectedException;
			}
			// Can still return null when the head has no "id" attribute, even though the result
			// code was "0".
			return response.getHead().getAttribute("id");
		} catch (AxisFault e) {
			log.error("call sws error", e);
			// Keeps the Axis fault as the cause so the original transport error stays traceable.
			ExpectedException expectedException = new ExpectedException("-2", e);
			throw expectedException;
		}
	}
}
