/*
 * Routes each MINA session event to a per-session IoHandler held in a concurrent map keyed by the
 * session id as text. Callers register a delegate with setHandler. Each event callback looks the
 * delegate up with getHandler and forwards the event, or logs and drops it when no delegate is
 * registered. sessionCreated and sessionOpened reach a delegate only if it was registered for that
 * session before they fired. On close, the delegate receives sessionClosed before its entry is
 * removed.
 */
package com.gk.essh.util.network.socket.mina.handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysIoHandlerAdaper extends IoHandlerAdapter {
	/**
	 * Keyed by String.valueOf(session.getId()), so session id 42 is stored under "42"; a
	 * concurrent map lets registration happen while I/O threads dispatch events.
	 */
	private Map<String,IoHandler> handlerPool=new ConcurrentHashMap<String,IoHandler>();
	
	Logger log=LoggerFactory.getLogger(SysIoHandlerAdaper.class);
	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		log.debug("exception caught",cause);
		IoHandler handler=getHandler(session);
		if(handler==null){
		log.debug("there is no handler is registed for session");
		return ;
		}
		handler.exceptionCaught(session, cause);
	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		log.debug("message received,msg:"+message.toString());
		IoHandler handler=getHandler(session);
		if(handler==null){
		log.debug("there is no handler is registed for session");
		return ;
		}
		handler.messageReceived(session, message);
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		log.debug("message sent,msg:"+message.toString());
		IoHandler handler=getHandler(session);
		if(handler==null){
		log.debug("there is no handler is registed for session");
		return ;
		}
		handler.messageSent(session, message);
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		log.debug("session closed"+session.toString());
		IoHandler handler=getHandler(session);
		if(handler==null){
		log.debug("there is no handler is registed for session");
		return ;
		}
		handler.sessionClosed(session);
		// Removal comes after forwarding so the delegate can still find itself through getHandler
		// inside its own sessionClosed; a delegate set again after this point stays until the next
		// close.
		this.removeHandler(session);
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		log.debug("session created"+session.toString());
		IoHandler handler=getHandler(session);
		if(handler==null){
		log.debug("there is no handler is registed for session");
		return ;
		}
		handler.sessionCreated(session);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		log.debug("session idle"+session.toString());
		IoHandler handler=getHandler(session);
		if(handler==null){
		log.debug("there is no handler is registed for session");
		return ;
		}
		handler.sessionIdle(session, status);
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		log.debug("session oopended"+session.toString());
		IoHandler handler=getHandler(session);
		if(handler==null){
		log.debug("there is no handler is registed for session");
		return ;
		}
		handler.sessionOpened(session);
	}

	/**
	 * Returns null both for a null session and for a session with no registered delegate, which
	 * every callback above treats as "drop the event".
	 */
	public IoHandler getHandler(IoSession session) {
		if(session==null)
			return null;
		return handlerPool.get(String.valueOf(session.getId()));
	}

	/**
	 * A second call for the same session replaces the earlier delegate; the handler must be
	 * non-null because ConcurrentHashMap rejects null values with a NullPointerException.
	 */
	public void setHandler(IoSession session, IoHandler handler) {
		if(session==null)
			return ;
		handlerPool.put(String.valueOf(session.getId()), handler);
	}

	public void removeHandler(IoSession session) {
		if(session==null)
			return ;
		handlerPool.remove(String.valueOf(session.getId()));
	}

}
