/*
 * Fetches lists of Constant from the remote CommonService through ClientUtil, either matching a
 * key under a named parent or listing all children of a parent path. Both methods build the
 * endpoint from the inherited URL prefix and link info and pass the inherited application index
 * code as the first argument. They parse the raw response string with ConstantBoConverter and
 * return the rows only when the result code is "0". Every other outcome is thrown as a
 * SwsConnectException carrying a code.
 */
package com.gk.essh.extend.impl.view.ws;

import com.gk.essh.extend.entity.Constant;
import com.gk.essh.extend.impl.SwsInfoFinder;
import com.gk.essh.extend.impl.notify.ws.SwsConnectException;
import com.gk.sys.ws.client.ClientUtil;
import com.gk.sys.ws.util.WsResponse;
import com.gk.sys.ws.util.WsResponseUtils;

import java.util.List;

import org.apache.axis2.AxisFault;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConstantDaoBySws extends SwsInfoFinder implements IConstantDaoBySws {

	private static final Logger log = LoggerFactory.getLogger(ConstantDaoBySws.class);
	@Override
	public List<Constant> findBy(String pName, String key) {
		String srcIndexCode = this.getAppIndexCode();
		// Positional order must match the remote getConstant operation: index code, parent name,
		// key.
		Object[] args = {srcIndexCode, pName, key};
		String url = this.getURLPrefix() + this.getWSLinkInfo() + "services/CommonService";
		String method = "getConstant";
		try {
			if (log.isDebugEnabled()) {
				log.debug("request sws:" + url + ":" + method);
			}
			String responseStr = ClientUtil.callWs(url, method, "http://ws.sws.sys.gk.com", args);
			if (log.isDebugEnabled()) {
				log.debug(responseStr);
			}
			ConstantBoConverter converter = new ConstantBoConverter();
			WsResponse<Constant> response = WsResponseUtils.convertResponse(responseStr, converter);
			// Code "-1" marks a response that conversion turned into null, while any other service
			// code is passed through unchanged so callers can tell the two cases apart.
			if(response != null && "0".equals(response.getResultCode())){
				return response.getRows();
			}else{
				SwsConnectException swsConnectException = new SwsConnectException();
				if(response==null){
					swsConnectException.setCode("-1");
				}else{
					swsConnectException.setCode(response.getResultCode());
				}
				throw swsConnectException;
			}
		} catch (AxisFault e) {
			log.error("call sws error", e);
			SwsConnectException swsConnectException = new SwsConnectException(e);
			swsConnectException.setCode("-2");
			throw swsConnectException;
		}
	}
	
	@Override
	public List<Constant> findChildConstant(String parentPath, String sort) {
		String srcIndexCode = this.getAppIndexCode();
		// Eight positional arguments for listConstant: index code, parent path, four empty
		// strings, the sort field, and a fixed "asc".
		Object[] args = {srcIndexCode, parentPath, "", "", "","", sort, "asc"};
		String url = this.getURLPrefix() + this.getWSLinkInfo() + "services/CommonService";
		String method = "listConstant";
		try {
			if (log.isDebugEnabled()) {
				log.debug("request sws:" + url + ":" + method);
			}
			String responseStr = ClientUtil.callWs(url, method, "http://ws.sws.sys.gk.com", args);
			if (log.isDebugEnabled()) {
				log.debug(responseStr);
			}
			ConstantBoConverter converter = new ConstantBoConverter();
			WsResponse<Constant> response = WsResponseUtils.convertResponse(responseStr, converter);
			if(response != null && "0".equals(response.getResultCode())){
				return response.getRows();
			}else{
				SwsConnectException swsConnectException = new SwsConnectException();
				if(response==null){
					swsConnectException.setCode("-1");
				}else{
					swsConnectException.setCode(response.getResultCode());
				}
				throw swsConnectException;
			}
		} catch (AxisFault e) {
			log.error("call sws error", e);
			SwsConnectException swsConnectException = new SwsConnectException(e);
			swsConnectException.setCode("-2");
			throw swsConnectException;
		}
	}

}
