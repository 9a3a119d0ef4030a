/*
 * Bridges MINA session events and HPP messages for both server and client connections. Opening a
 * session registers an HppChannel in ContextUtil under the channel type plus the session id, and
 * close or idle removes it. Requests are decoded through ProtoUtil into a protobuf service call,
 * and response writes back its result, or an empty body on failure. Responses are matched to the
 * HppCallback stored on the client channel. Each event is also passed to the interceptor.
 */
package com.gk.sys.sws.core.hpp.service;

import com.gk.sys.sws.core.hpp.HppCallback;
import com.gk.sys.sws.core.hpp.HppChannel;
import com.gk.sys.sws.core.hpp.ProtoBean;
import com.gk.sys.sws.core.hpp.codec.HppConstants;
import com.gk.sys.sws.core.hpp.codec.HppMessage;
import com.gk.sys.sws.core.hpp.intercept.HppIoIntercept;
import com.gk.sys.sws.core.hpp.intercept.HppIoInterceptImpl;
import com.gk.sys.sws.core.hpp.util.ContextUtil;
import com.gk.sys.sws.core.hpp.util.ProtoUtil;
import com.google.protobuf.ByteString;
import com.google.protobuf.Message;
import com.google.protobuf.RpcCallback;

import java.net.InetSocketAddress;

import org.apache.mina.core.service.IoAcceptor;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HPP IO处理类, 服务端与客户端共用:
 * 服务端收到请求后调用对应服务的方法, 以相同的服务号、序列号及方法号+1应答;
 * 客户端收到应答后回调等待中的HppCallback;
 * 每个会话对应一个HppChannel, 保存在ContextUtil中, 会话关闭或空闲时删除;
 */
public class HppIoHandler extends IoHandlerAdapter {

	private static final Logger log = LoggerFactory.getLogger(HppIoHandler.class);

	/**
	 * 拦截器
	 */
	private HppIoIntercept intercept = new HppIoInterceptImpl();

	public void setIntercept(HppIoIntercept intercept) {
		this.intercept = intercept;
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		String type = channelType(session);
		HppChannel channel = new HppChannel();
		channel.setSession(session);
		channel.setType(type);
		// The remote address may be null, in which case host and port stay unset.
		InetSocketAddress sa = (InetSocketAddress) session.getRemoteAddress();
		if (sa != null) {
			channel.setHost(sa.getAddress().getHostAddress());
			channel.setPort(sa.getPort());
		}
		// 客户端可能已在HppClientImpl中建立了通道
		ContextUtil.getChannelMap().putIfAbsent(type + session.getId(), channel);
		intercept.sessionOpened(session);
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		String key = channelType(session) + session.getId();
		ContextUtil.delHppChannel(key);
		intercept.sessionClosed(session, key);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		intercept.sessionIdle(session, status);
		ContextUtil.delHppChannel(channelType(session) + session.getId());
		// The channel is already removed. close(true) closes at once without flushing pending
		// writes.
		session.close(true);
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		intercept.exceptionCaught(session, cause);
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		intercept.messageSent(session, message);
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		intercept.beforeMessageReceived(session, message);
		// Other message types are seen only by beforeMessageReceived and get no
		// afterMessageReceived call.
		if (!(message instanceof HppMessage)) {
			return;
		}
		HppMessage msg = (HppMessage) message;
		if (msg.getType() == HppConstants.REQUEST) {
			doRequest(session, msg);
		} else {
			doResponse(session, msg);
		}
		intercept.afterMessageReceived(session, msg.toString());
	}

	/**
	 * 处理请求: 找到服务及方法并调用, 出错时应答不带数据的消息;
	 */
	private void doRequest(final IoSession session, final HppMessage msg) {
		// A missing body is replaced by an empty ByteString so that requests with no fields still
		// decode.
		ByteString protobuf = msg.getProtobuf() == null ? ByteString.EMPTY : msg.getProtobuf();
		ProtoBean bean = ProtoUtil.builder(msg.getService(), msg.getCommand(), protobuf);
		// A non-zero code means the service or method could not be resolved. The caller still gets
		// a reply, with no body.
		if (bean.getErrorCode() != 0) {
			log.warn("{} 服务或方法未实现, errorCode={}", msg, bean.getErrorCode());
			response(session, msg, null);
			return;
		}
		Message request = bean.buildReq();
		// The interceptor sees the request before the null check, so it can receive null.
		intercept.mssageReceived(session, msg.getCommand(), request);
		if (request == null) {
			log.warn("{} 请求数据错误", msg);
			response(session, msg, null);
			return;
		}
		try {
			// No RPC controller is passed. The reply is sent from the callback whenever the
			// service invokes it, which may be after this method returns.
			bean.getService().callMethod(bean.getMethod(), null, request, new RpcCallback<Message>() {
				@Override
				public void run(Message rsp) {
					response(session, msg, rsp);
				}
			});
		} catch (Exception e) {
			log.error(bean.getFullServiceName() + " 执行出错", e);
			response(session, msg, null);
		}
	}

	/**
	 * 应答: 相同的服务号及序列号, 方法号为请求方法号+1, 数据超过1024字节时压缩;
	 */
	private void response(IoSession session, HppMessage request, Message rsp) {
		// Requests flagged as needing no reply get nothing, including on errors.
		if (request.getFlag() == HppConstants.FLAG_NONE_RESPONSE) {
			return;
		}
		HppMessage response = new HppMessage();
		response.setType(HppConstants.RESPONSE);
		response.setSequence(request.getSequence());
		response.setService(request.getService());
		// Example: a request with command 5 and sequence 12 is answered with command 6 and
		// sequence 12, which doResponse uses to find the waiting callback.
		response.setCommand(request.getCommand() + 1);
		response.setCompress(true);
		if (rsp != null) {
			response.setProtobuf(rsp.toByteString());
		}
		session.write(response);
	}

	/**
	 * 处理应答: 取出并执行等待的回调, 同步调用的应答由HppClientImpl通过session.read()取得;
	 */
	private void doResponse(IoSession session, HppMessage msg) {
		// Only the client-side channel is looked up, so responses arriving on a server session are
		// dropped here.
		HppChannel channel = ContextUtil.getHppChannel(HppConstants.TYPE_CLIENT + session.getId());
		if (channel == null) {
			return;
		}
		// HppClientImpl以callbackKey(服务号, 序列号, 应答方法号)保存回调
		HppCallback callback = channel.delCallback(ProtoUtil.callbackKey(msg.getService(), msg.getSequence(), msg.getCommand()));
		if (callback == null) {
			return;
		}
		Message rsp = null;
		// A response without a body marks the callback with RESULT_ERROR and passes it null.
		if (msg.getProtobuf() == null) {
			callback.setErrorCode(String.valueOf(HppConstants.RESULT_ERROR));
		} else {
			ProtoBean bean = ProtoUtil.builder(msg.getService(), msg.getCommand(), msg.getProtobuf());
			if (bean.getErrorCode() != 0) {
				callback.setErrorCode(String.valueOf(bean.getErrorCode()));
			}
			// A decode error code is recorded on the callback above, and whatever buildRsp returns
			// is still passed on.
			rsp = bean.buildRsp();
		}
		intercept.mssageReceived(session, msg.getCommand(), rsp);
		callback.run(rsp);
	}

	private String channelType(IoSession session) {
		// Sessions created by an acceptor are server-side; all others are client-side.
		return session.getService() instanceof IoAcceptor ? HppConstants.TYPE_SERVER : HppConstants.TYPE_CLIENT;
	}
}
