package com.gk.sys.sws.core.hpp.intercept;

import com.google.protobuf.Message;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * Hpp接口 拦截器
 *
 */
public interface HppIoIntercept {
	/**
	 * 收到数据decoded前调用;
	 * @param session
	 * @param rawMessage 未解析的消息
	 */
	public void beforeMessageReceived(IoSession session, Object rawMessage) ;
	
	/**
	 * 收到数据decoded后调用;
	 * @param session
	 * @param cmdId 消息ID
	 * @param message 解析后的消息
	 */
	public void mssageReceived(IoSession session, int cmdId, Message message) ;
	
	/**
	 * 收到数据decoded及处理后调用;
	 * @param session
	 * @param message
	 */
	public void afterMessageReceived(IoSession session, String message) ;

	/**
	 * 当数据成功发送后调用;
	 * @param session
	 * @param message
	 */
	public void messageSent(IoSession session, Object message) ;
	
	/**
	 * 当Session打开时调用;
	 * @param session
	 */
	public void sessionOpened(IoSession session);
	
	/**
	 * 当客户端Session关闭或服务端端Session关闭时调用;
	 * 
	 * @param session
	 * @param message
	 */
	public void sessionClosed(IoSession session, String message) ;

	/**
	 * 当客户端Session进入闲时时调用;
	 * @param session
	 * @param status
	 */
	public void sessionIdle(IoSession session, IdleStatus status) ;
	
	/**
	 * 当客户端Session在数据处理过程中发生异常时时调用;
	 * @param session
	 * @param cause
	 */
	public void exceptionCaught(IoSession session, Throwable cause);
	
}
