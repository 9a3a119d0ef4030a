/*
 * Sends an operation log record to the remote CommonService web service and turns any failure into
 * an ExpectedException. The record is first stamped with this application's index code, then its
 * fields go out in a fixed order as the call arguments. A reply whose result code is not "0"
 * counts as a failure. Transport faults also count as failures, each with its own error code.
 */
package com.gk.essh.extend.impl.log.ws;

import com.gk.essh.exception.ExpectedException;
import com.gk.essh.extend.entity.OperationLog;
import com.gk.essh.extend.impl.SwsInfoFinder;
import com.gk.sys.ws.client.ClientUtil;
import com.gk.sys.ws.util.IWsResponseConverter;
import com.gk.sys.ws.util.WsResponse;
import com.gk.sys.ws.util.WsResponseUtils;

import java.util.Map;

import org.apache.axis2.AxisFault;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OperationLogDisposeBySws extends SwsInfoFinder implements
		IOperationLogDisposeBySws {
	private static final Logger log = LoggerFactory
			.getLogger(OperationLogDisposeBySws.class);

	public void save(OperationLog operationLog, String paramRows) {
		// Mutates the caller's log object, so after this call its server index code always
		// reflects this application.
		operationLog.setServerIndexCode(appDefine.getIndexCode());
		// The remote method reads these arguments by position, so adding or reordering fields here
		// must match the service's parameter list, with paramRows kept last.
		Object[] args = convertArray(new Object[] {
				operationLog.getServerIndexCode(), operationLog.getCreator(),
				operationLog.getOperatorOrgId(),
				operationLog.getOperatorOrgName(), operationLog.getIp(),
				operationLog.getMac(), operationLog.getOperateObjectType(),
				operationLog.getOperateObjectKeys(),
				operationLog.getOperateObjectValues(),
				operationLog.getObjectOrgIds(),
				operationLog.getObjectOrgNames(),
				operationLog.getOperateResult(), operationLog.getLevel(),
				operationLog.getBusiness(), operationLog.getAct(),
				operationLog.getContent(),paramRows });

		// The endpoint is rebuilt on every call from the inherited prefix and link info.
		String url = getURLPrefix()+getWSLinkInfo()+"services/CommonService";
		String method = "saveOperationLog";
		try {
			if (log.isDebugEnabled()) {
				log.debug("request sws:" + url + ":" + method);
			}
			String result = ClientUtil.callWs(url, method,
					"http://ws.sws.sys.gk.com", args);
			if (log.isDebugEnabled()) {
				log.debug(result);
			}
			// The converter returns null because only the result code is checked and no payload is
			// read back.
			WsResponse<Object> response = WsResponseUtils.convertResponse(result,
					new IWsResponseConverter<Object>() {
						public Object convert(Map<String, String> attributes) {
							return null;
						}
					});
			// A null parsed reply throws with code "-1", and any code other than "0" is passed
			// through as the exception code, so callers cannot tell the two failure kinds apart by
			// type.
			if (response == null || !"0".equals(response.getResultCode())) {
				ExpectedException expectedException = null;
				if (response == null) {
					expectedException = new ExpectedException("-1");
				} else {
					expectedException = new ExpectedException(response.getResultCode());
				}
				throw expectedException;
			}
		} catch (AxisFault e) {
			log.error("call sws error", e);
			// A transport fault is logged and rethrown as code "-2", keeping the fault as its
			// cause.
			ExpectedException expectedException = new ExpectedException("-2", e);
			throw expectedException;
		}
	}

}
