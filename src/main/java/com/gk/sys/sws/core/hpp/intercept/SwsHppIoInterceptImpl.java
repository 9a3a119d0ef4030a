/*
 * Extends the base interceptor to notify registered listeners when a session closes and to log
 * each received request at debug level on the "request" logger.
 */
package com.gk.sys.sws.core.hpp.intercept;

import com.gk.sys.sws.core.hpp.listener.HppListener;
import com.gk.sys.sws.core.hpp.util.ProtoUtil;
import com.google.protobuf.Message;
import com.sys.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwsHppIoInterceptImpl extends HppIoInterceptImpl{
	
	private static final Logger hppReqLog = LoggerFactory.getLogger("request");
	
	private List<HppListener> hppListeners = new ArrayList<HppListener>();

	@Override
	public void sessionClosed(IoSession session, String message) {
		super.sessionClosed(session, message);
		// Runs after the base close handling; each listener gets only the session id, in the order
		// the listeners were added, with duplicates included.
		if(CollectionUtils.isNotEmpty(hppListeners)){
			for(HppListener hppListener:hppListeners){
				hppListener.sessionClosed(session.getId());
			}
		}
	}

	@Override
	public void mssageReceived(IoSession session, int cmdId, Message message) {
		if(message!=null){
			StringBuffer sb = new StringBuffer("mssageReceived:");
			sb.append("sessionId=").append(session.getId());
			// Odd ids map to themselves: 31 gives 32/2*2-1 = 31.
			sb.append(";methodName=").append(ProtoUtil.getMethodName((cmdId+1)/2*2-1));//入参命名方法,方法号为双数的取前一个单数的proto方法名,例如:32 -> 31
			sb.append(";request=").append(message.toString());
			hppReqLog.debug(sb.toString());
		}
	}

	public void addHppListener(HppListener hppListener){
		hppListeners.add(hppListener);
	}
}
