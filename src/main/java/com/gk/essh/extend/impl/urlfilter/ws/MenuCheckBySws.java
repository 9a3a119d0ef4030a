/*
 * Checks a menu permission by calling the filterFunctionPrivilege web service operation. It passes
 * the application index code, the user id, the menu code wrapped in a one-element array, and the
 * application type. The service URL and app index code come from the inherited SwsInfoFinder
 * settings. A non-zero result code or a transport fault becomes an SwsConnectException; otherwise
 * the user is allowed when the response has any rows.
 */
package com.gk.essh.extend.impl.urlfilter.ws;

import com.gk.essh.extend.impl.SwsInfoFinder;
import com.gk.essh.extend.impl.notify.ws.SwsConnectException;
import com.gk.sys.ws.client.ClientUtil;
import com.gk.sys.ws.util.IWsResponseConverter;
import com.gk.sys.ws.util.WsResponse;
import com.gk.sys.ws.util.WsResponseUtils;

import java.util.Map;

import org.apache.axis2.AxisFault;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuCheckBySws extends SwsInfoFinder implements IMenuCheckBySws {

	private static final Logger log = LoggerFactory.getLogger(MenuCheckBySws.class);
	
	
	@Override
	@SuppressWarnings("unchecked")
	public boolean checkMenu(String menuCode, long userId, String appType) {
		
		
		String appIndexCode = super.getAppIndexCode();
		Object[] params = new Object[] {appIndexCode, userId, new String[] {menuCode}, appType};
		
		String url = super.getURLPrefix() + super.getWSLinkInfo() + "services/ServerService";
		String methodName = "filterFunctionPrivilege";
		try {
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder("request sws:")
				.append(url).append(":").append(methodName).toString());
			}
			
			String result = ClientUtil.callWs(url, methodName,
			        "http://ws.sws.sys.gk.com", params);
			
			if (log.isDebugEnabled()) {
				log.debug(result);
			}
			
			// Maps each returned attribute map to its url entry, or to null when the map is null
			// or empty.
			WsResponse<String> response = WsResponseUtils.convertResponse(result, new IWsResponseConverter<String>() {
	            
                public String convert(Map<String, String> attributes) {
	                if (attributes == null || attributes.size() == 0) {
	                    return null;
	                }
	                return attributes.get("url");
                }
			});
			
			// Code -1 marks a missing response; any other failure code is passed through
			// unchanged.
			if (response == null || !"0".equals(response.getResultCode())) {
				SwsConnectException exception = new SwsConnectException();
				
				if (response == null) {
					exception.setCode("-1");
				} else {
					exception.setCode(response.getResultCode());
				}
				throw exception;
			}
			
			// Any row means the menu passed the privilege filter, so access is granted; with no
			// rows the method falls through to false.
			if (response.getRows().size() > 0) {
				return true;
			}
			
		} catch (AxisFault e) {
			log.error("call sws error", e);
			SwsConnectException exception = new SwsConnectException(e);
			// Code -2 separates transport failures from the service's own result codes.
			exception.setCode("-2");
			throw exception;
		}
		
		return false;
		
	}


}
