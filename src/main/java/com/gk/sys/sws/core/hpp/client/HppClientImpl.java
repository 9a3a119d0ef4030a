/*
 * Sends protobuf requests to one host and port over MINA sessions in three ways: a blocking call
 * that waits for the reply, an asynchronous call that registers a callback on the channel, and a
 * send that expects no reply. Each public method checks the request, gets a session through
 * connect, wraps the request with createMessage, and finds or creates the HppChannel stored in
 * ContextUtil under "HPP_CLIENT_" plus the session id. In short mode each call opens a new
 * connection, and the synchronous methods close it in their finally block.
 */
package com.gk.sys.sws.core.hpp.client;

import com.gk.sys.sws.core.hpp.HppCallback;
import com.gk.sys.sws.core.hpp.HppChannel;
import com.gk.sys.sws.core.hpp.HppFactory;
import com.gk.sys.sws.core.hpp.ProtoBean;
import com.gk.sys.sws.core.hpp.codec.HppMessage;
import com.gk.sys.sws.core.hpp.exception.HppInitException;
import com.gk.sys.sws.core.hpp.util.ContextUtil;
import com.gk.sys.sws.core.hpp.util.ProtoUtil;
import com.google.protobuf.Message;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.ReadFuture;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HppClientImpl {

	private static final Logger log = LoggerFactory.getLogger(HppClientImpl.class);
	private static final Logger loggerRsp = LoggerFactory.getLogger("response");
	private static final Logger loggerReq = LoggerFactory.getLogger("request");

	private String host;
	private int port;
	/**
	 * When true, connect skips the shared session cache and opens a new connection, and the
	 * synchronous methods close that session once they finish.
	 */
	private boolean isShort = false;

	private HppFactory hppFactory = null;
	public HppClientImpl(String host, int port,boolean isShort) throws HppInitException {
		super();
		this.host = host;
		this.port = port;
		hppFactory = HppFactory.getInstance();
		this.isShort = isShort;
	}

	/**
	 * In long mode the session id is cached per "host:port" string, so all instances aimed at the
	 * same address share one session; a cached id is resolved through the connector's managed
	 * sessions map and may yield null if that id is absent, which callers treat as a failed
	 * connect.
	 */
	private IoSession connect(String host, int port) throws HppInitException {
		if(isShort == true){
			return conn(host, port);
		}
		Long sessionId = ContextUtil.getClientSession(host + ":" + port);
		if (sessionId != null) {
			return hppFactory.getClient().getManagedSessions().get(sessionId);
		} else {
			IoSession session = conn(host, port);
			if (session != null) {
				ContextUtil.addClientSession(host + ":" + port, session.getId());
			}
			return session;
		}
	}

	/**
	 * Synchronized on this instance so two threads of one client do not open connections at once;
	 * waits at most 10000 ms and returns null on timeout or failed connect.
	 */
	private synchronized IoSession conn(String host, int port) throws HppInitException {
		ConnectFuture connectFuture = hppFactory.getClient().connect(new InetSocketAddress(host, port));
		connectFuture.awaitUninterruptibly(10000);
		if (!connectFuture.isConnected()) {
			return null;
		}
		return connectFuture.getSession();
	}
	
	/**
	 * Builds a request frame of type 0, uncompressed, with a fresh RPC sequence; service, sequence
	 * and command are what the asynchronous path uses to match the reply.
	 */
	private HppMessage createMessage(String serviceName, int cmdId, Message request){
		Short service = ProtoUtil.getServiceId(serviceName);
		int sequence = ProtoUtil.getRpcSequence();
		HppMessage hppRequest = new HppMessage();
		hppRequest.setType((short)0);
		hppRequest.setCompress(false);
		hppRequest.setSequence(sequence);
		hppRequest.setService(service);
		hppRequest.setCommand(cmdId);
		hppRequest.setProtobuf(request.toByteString());
		return hppRequest;
	}
	/**
	 * Registering the channel under "HPP_CLIENT_" plus the session id lets later calls on the same
	 * session find and reuse it.
	 */
	private HppChannel createChannel(IoSession session){
		HppChannel channel = new HppChannel();
		channel.setSession(session);
		InetSocketAddress sa = (InetSocketAddress) session.getServiceAddress();
		InetAddress ia = sa.getAddress();
		channel.setHost(ia.getHostAddress());
		channel.setPort(sa.getPort());
		channel.setType("HPP_CLIENT_");
		ContextUtil.addHppChannel("HPP_CLIENT_"+session.getId(), channel);
		return channel;
	}

	public Message synCallMethod(String serviceName, int cmdId, Message request) {
		HppChannel channel = null;
		try {
			
			// Used only to label log lines.
			String method = serviceName +"."+ ProtoUtil.getMethodName(cmdId);
			
			// A request missing required fields is rejected before any connection is made.
			if (!request.isInitialized()) {
				log.debug(method+"request uninitialized!");
				return null;
			}

			IoSession session = connect(host, port);
			if (session == null || session.isClosing() || !session.isConnected()) {
				return null;
			}
			
			HppMessage hppRequest = createMessage(serviceName, cmdId, request);
			loggerReq.debug(ProtoUtil.getSessionAddr(session)+hppRequest.toString()+"\r\n"+request.toString());

			channel = ContextUtil.getHppChannel("HPP_CLIENT_"+session.getId());
			if (channel == null) {
				channel = this.createChannel(session);
			}
			if (channel == null) {
				return null;
			}
			HppMessage msg;
			// Locking the shared channel keeps one write-then-read pair per session at a time, so
			// concurrent callers on a cached session cannot take each other's reply; each wait is
			// capped at 10000 ms.
			synchronized (channel) {
				session.write(hppRequest).awaitUninterruptibly(10000);
				ReadFuture readFuture = session.read();
				if (!readFuture.awaitUninterruptibly(10000,TimeUnit.MILLISECONDS)) {
					return null;
				}
				msg = (HppMessage) readFuture.getMessage();
			}
			try {
				if(msg== null || msg.getProtobuf() == null){
					log.info(method+" response protobuf is null");
					return null;
				}
				// The reply is decoded from its own service and command, not from those of the
				// request.
				ProtoBean bean = ProtoUtil.builder(msg.getService(), msg.getCommand(), msg.getProtobuf());
				Message rsp = bean.buildRsp();
				loggerRsp.debug(method+"response msg="+rsp.toString());
				return rsp;
			} catch (Exception e) {
				log.error(method+"异常", e);
				return null;
			}
		} catch (HppInitException e1) {
		log.error("client callback error", e1);
		return null;
		} finally {
			// Short-mode sessions are closed here whatever the outcome, including the early
			// returns after the channel is set.
			if (isShort && channel != null) {
				if (channel.getSession() == null) {
					System.out.println("session is null");
				}
				channel.sessionClose(true);
			}
		}
	}

	public void asynCallMethod(String serviceName, int cmdId, Message request,
			HppCallback callback) {
		HppChannel channel = null;
		try {
			
			String method = serviceName +"."+ ProtoUtil.getMethodName(cmdId);
			
			if (!request.isInitialized()) {
				log.debug(method+"request uninitialized!");
				return;
			}

			IoSession session = connect(host, port);
			if (session == null || session.isClosing() || !session.isConnected()) {
				return;
			}
			
			HppMessage hppRequest = createMessage(serviceName, cmdId, request);
			loggerReq.debug(ProtoUtil.getSessionAddr(session)+hppRequest.toString()+"\r\n"+request.toString());

			channel = ContextUtil.getHppChannel("HPP_CLIENT_"+session.getId());
			if (channel == null) {
				channel = this.createChannel(session);
			}
			if (channel == null) {
				return;
			}
			// Nothing here closes the session, because the reply comes after this method returns;
			// the channel carries the mode instead.
			channel.setShort(isShort);
			callback.setChannel(channel);
			callback.setMessage(hppRequest);
			// the callback is keyed by the response command, which is the request command + 1
			channel.addCallback(ProtoUtil.callbackKey(hppRequest.getService(), hppRequest.getSequence(), hppRequest.getCommand()+1), callback);
			try{
				session.write(hppRequest);
			}catch (Exception e){
				// If the write throws, the callback registered above is removed so no entry waits
				// for a reply that will never come.
				channel.delCallback(ProtoUtil.callbackKey(hppRequest.getService(), hppRequest.getSequence(), hppRequest.getCommand()+1));
			}
			
		} catch (HppInitException e1) {
		log.error("client callback error", e1);
		} 
	}

	public void synSend(String serviceName, int cmdId, Message request) {
		HppChannel channel = null;
		try {
			String method = serviceName + "." + ProtoUtil.getMethodName(cmdId);
			if (!request.isInitialized()) {
				log.debug(method + "request uninitialized!");
				return;
			}

			IoSession session = connect(host, port);
			if (session == null || session.isClosing() || !session.isConnected()) {
				return;
			}
			
			HppMessage hppRequest = createMessage(serviceName, cmdId, request);
			loggerReq.debug(ProtoUtil.getSessionAddr(session)+hppRequest.toString()+"\r\n"+request.toString());

			channel = ContextUtil.getHppChannel("HPP_CLIENT_"+session.getId());
			if(channel == null){
				channel = this.createChannel(session);
			}
			if(channel == null){
				return;
			}
			// Only the write is awaited, for up to 10000 ms; no reply is read.
			session.write(hppRequest).awaitUninterruptibly(10000);
		} catch (HppInitException e1) {
			log.error("client callback error" + e1.getMessage());
			return;
		} finally {
			if (isShort && channel != null) {
				channel.sessionClose(true);
			}
		}
	}
}
