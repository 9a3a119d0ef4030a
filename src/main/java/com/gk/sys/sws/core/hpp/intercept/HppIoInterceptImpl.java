/*
 * Default HppIoIntercept that only logs each session and message event with the session address
 * from ProtoUtil, changing no state. Every event is logged at debug except exceptionCaught, which
 * logs at warn.
 */
package com.gk.sys.sws.core.hpp.intercept;

import com.gk.sys.sws.core.hpp.util.ProtoUtil;
import com.google.protobuf.Message;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hpp接口 默认拦截器, 记录会话及消息事件日志;
 *
 */
public class HppIoInterceptImpl implements HppIoIntercept {

	private static final Logger log = LoggerFactory.getLogger(HppIoInterceptImpl.class);

	@Override
	public void beforeMessageReceived(IoSession session, Object rawMessage) {
		// The slf4j placeholders defer turning rawMessage into text until debug logging is
		// enabled.
		log.debug("beforeMessageReceived:{};message={}", ProtoUtil.getSessionAddr(session), rawMessage);
	}

	@Override
	public void mssageReceived(IoSession session, int cmdId, Message message) {
		log.debug("mssageReceived:{};cmdId={}", ProtoUtil.getSessionAddr(session), cmdId);
	}

	@Override
	public void afterMessageReceived(IoSession session, String message) {
		log.debug("afterMessageReceived:{};message={}", ProtoUtil.getSessionAddr(session), message);
	}

	@Override
	public void messageSent(IoSession session, Object message) {
		log.debug("messageSent:{};message={}", ProtoUtil.getSessionAddr(session), message);
	}

	@Override
	public void sessionOpened(IoSession session) {
		log.debug("sessionOpened:{}", ProtoUtil.getSessionAddr(session));
	}

	@Override
	public void sessionClosed(IoSession session, String message) {
		log.debug("sessionClosed:{};{}", ProtoUtil.getSessionAddr(session), message);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) {
		log.debug("sessionIdle:{};status={}", ProtoUtil.getSessionAddr(session), status);
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		// Only cause.toString() is logged, so the stack trace is not recorded.
		log.warn("exceptionCaught:{};{}", ProtoUtil.getSessionAddr(session), cause.toString());
	}
}
