/*
 * Calls SOAP web service operations through Axis2 RPC clients, keeping one RPCServiceClient per
 * thread and re-pointing it at the given URL and action before each call. Blocking calls return
 * the first response element cast to the requested type, logging the arguments at debug level and
 * the result at info level. Non-blocking calls pass a shared callback whose handlers do nothing.
 * Both paths call cleanupTransport in a finally block once the invoke call returns.
 */
package com.gk.sys.ws.client;

import java.lang.reflect.Array;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.async.AxisCallback;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.rpc.client.RPCServiceClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientUtil {
	
	private static Logger log =  LoggerFactory.getLogger(ClientUtil.class);
	/**
	 * Each thread reuses its own client, so the options set in getRPCServiceClient are never
	 * shared between threads.
	 */
	private static ThreadLocal<RPCServiceClient> clients = new ThreadLocal<RPCServiceClient>();

	
	public static String callWs(String url, String method, String namespaceURI, Object[] args) throws AxisFault {
		return callWs(url, method, namespaceURI, args, String.class);
	}
	
	/**
	 * Options are overwritten on every call, so a reused client only carries the latest url and
	 * action; the SOAP action becomes "urn:" plus the method name, e.g. "urn:getUser".
	 */
	private static RPCServiceClient getRPCServiceClient(String url, String method) throws AxisFault {
		RPCServiceClient client = clients.get();
		if(client == null) {
			client = new RPCServiceClient();
			clients.set(client);
		}
		
		Options option = client.getOptions();
		EndpointReference erf = new EndpointReference(url);
		option.setTo(erf);
		option.setProperty("__CHUNKED__", Boolean.FALSE);
		option.setAction("urn:" + method);
		
		return client;
	}
	
	public static <T> T callWs(String url, String method, String namespaceURI, Object[] args, Class<T> returnType) throws AxisFault {		
		if (log.isDebugEnabled()) {
			log.debug("method:" + method + " url:" + url + "args:[" + formatArgs(args) + "]");
		}
		RPCServiceClient client = getRPCServiceClient(url, method);
		try {
			QName name = new QName(namespaceURI, method);
			Class[] returnTypes = new Class[] { returnType };
			Object[] response = client.invokeBlocking(name, args, returnTypes);
			// Only the first response element is read, and the cast is unchecked.
			T result = (T)response[0];
			if(log.isInfoEnabled()) {
				// Long results are cut for the log, so a 5000-character result logs only its first
				// 1024 characters.
				if(result != null && result.toString().length() > 1024) {
					log.info(method + " return :" + result.toString().substring(0, 1024));
				} else {
					log.info(method + " return :" + result);
				}
			}
			return result;
		} finally {
			if(client != null) {
				client.cleanupTransport();
			}
		}
	}
	
	/**
	 * Appends ";" after each argument and prints arrays as comma lists, so {"a", int[]{1,2}, null}
	 * gives "a;[1,2];null;"; any exception yields "null".
	 */
	private static String formatArgs(Object[] args){
		try {
			if(args == null){
				return "null";
			}
			StringBuilder sb = new StringBuilder();
			for(Object obj : args){
				if(obj == null){
					sb.append("null");
				} else if(obj.getClass().isArray()) {
					int length = Array.getLength(obj);
					sb.append("[");
					for(int i = 0; i < length; i++) {
						sb.append(Array.get(obj, i)).append(",");
					}
					// Removes the trailing comma; empty arrays skip this so "[" survives, giving
					// "[]".
					if(length > 0) {
						sb.deleteCharAt(sb.length() - 1);
					}
					sb.append("]");
				} else {
					sb.append(obj);
				}
				sb.append(";");
			}
			
			return sb.toString();
		} catch (Exception e) {
			return "null";
		}
	}
	/**
	 * Every handler is empty, so responses, faults and errors from non-blocking calls are
	 * discarded.
	 */
	private static AxisCallback cb = new AxisCallback() {
		
		@Override
		public void onMessage(MessageContext messageContext) {
			
		}
		
		@Override
		public void onFault(MessageContext messageContext) {
			
		}
		
		@Override
		public void onError(Exception error) {
			
		}
		
		@Override
		public void onComplete() {
			
		}
	};
	public static void callWsNonBlock(String url, String method, String namespaceURI, Object[] args) throws AxisFault {
		RPCServiceClient client = getRPCServiceClient(url, method);
		
		try {
			QName name = new QName(namespaceURI, method);
			client.invokeNonBlocking(name, args, cb);
		} finally {
			if(client != null) {
				client.cleanupTransport();
			}
		}
		
	}
	
}
