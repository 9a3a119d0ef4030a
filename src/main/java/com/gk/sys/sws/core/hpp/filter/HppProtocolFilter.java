/*
 * Holds back the session lifecycle events seen by later filters until the first message arrives.
 * sessionCreated and sessionOpened from below go no further. The first messageReceived marks the
 * session "opened" and replays created and opened before passing the message on. sessionClosed is
 * forwarded only for sessions marked this way.
 */
package com.gk.sys.sws.core.hpp.filter;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;

/**
 * Hpp 协议过滤器
 *
 */
public class HppProtocolFilter extends IoFilterAdapter{
	@Override
	public void sessionOpened(NextFilter nextFilter, IoSession session)
			throws Exception {
	}
	
	@Override
	public void sessionClosed(NextFilter nextFilter, IoSession session)
			throws Exception {
		if(session.getAttribute("opened") != null){
			boolean opened = (Boolean)session.getAttribute("opened");
			if(opened){
				nextFilter.sessionClosed(session);
			}
		}
	}
	
	@Override
	public void messageReceived(NextFilter nextFilter, IoSession session,
			Object message) throws Exception {
		//触发sessionOpened
		if(session.getAttribute("opened")== null){
			session.setAttribute("opened", true);
			nextFilter.sessionCreated(session);
			nextFilter.sessionOpened(session);
		}
		nextFilter.messageReceived(session, message);
	}

	@Override
	public void sessionCreated(NextFilter nextFilter, IoSession session)
			throws Exception {
	}

	
}
