/*
 * Static lookup tables linking protobuf Service objects, numeric service ids, service names,
 * method ids and method names, plus helpers that turn a service id, method id and payload into a
 * ProtoBean. The no-argument init reads the HppService list built by addHppService, so
 * registrations must come before it. The four-map init instead adopts the given maps, rebuilds the
 * reverse name-to-id maps from them, and does nothing once isInit is set. Lookups return null
 * until their map holds entries.
 */
package com.gk.sys.sws.core.hpp.util;

import com.gk.sys.sws.core.hpp.ProtoBean;
import com.gk.sys.sws.core.hpp.service.HppService;
import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Service;
import com.sys.core.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.session.IoSession;

public class ProtoUtil {

	/**
	 * Filled by addHppService and read only by the no-argument init.
	 */
	private static List<HppService> hppServices = new ArrayList<HppService>();
	private static Map<String, Service> serviceMap = new HashMap<String, Service>();
	private static Map<Short, String> serviceIdNameMap = new HashMap<Short, String>();
	private static Map<String, Short> serviceNameIdMap = new HashMap<String, Short>();
	private static Map<Integer, Service> methodServiceMap = new HashMap<Integer, Service>();
	private static Map<Integer, String> methodIdNameMap = new HashMap<Integer, String>();
	private static Map<String, Integer> methodNameIdMap = new HashMap<String, Integer>();
	private static int rpcSequence = 1;
	private static boolean isInit = false;

	public static void init() {
		for (HppService hppService : hppServices) {
			Short serviceId = hppService.getServiceId();
			Service service = hppService.getService();
			String serviceName = service.getDescriptorForType().getFullName();
			serviceMap.put(serviceName, service);
			serviceIdNameMap.put(serviceId, serviceName);
			serviceNameIdMap.put(serviceName, serviceId);
			Map<Integer, String> serviceMethodIdNameMap = hppService.getMethodIdNameMap();
			// Method ids from all services share one map, so a later service with the same id
			// overwrites both the name and the owning service.
			methodIdNameMap.putAll(serviceMethodIdNameMap);
			for (Map.Entry<Integer, String> entry : serviceMethodIdNameMap.entrySet()) {
				Integer cmdId = entry.getKey();
				String methodName = entry.getValue();
				methodServiceMap.put(cmdId, service);
				methodNameIdMap.put(methodName, cmdId);
			}
		}
		isInit = true;
	}

	/**
	 * The passed maps are stored by reference, so later changes to them show in lookups; only the
	 * two name-to-id maps are built here.
	 */
	public static void init(final Map<String, Service> serviceMap, final Map<Integer, Service> methodServiceMap, final Map<Short, String> serviceIdNameMap, Map<Integer, String> methodIdNameMap) {
		if (!isInit) {
			ProtoUtil.serviceMap = serviceMap;
			ProtoUtil.methodServiceMap = methodServiceMap;
			ProtoUtil.serviceIdNameMap = serviceIdNameMap;
			ProtoUtil.methodIdNameMap = methodIdNameMap;
			// Reverse maps swap key and value; if two ids share a name, the one iterated last
			// wins.
			serviceNameIdMap = new HashMap<String, Short>();
			if (serviceIdNameMap != null && !serviceIdNameMap.isEmpty()) {
				Iterator<Map.Entry<Short, String>> itService = serviceIdNameMap.entrySet().iterator();
				while (itService.hasNext()) {
					Map.Entry<Short, String> entry = itService.next();
					serviceNameIdMap.put(entry.getValue(), entry.getKey());
				}
			}
			methodNameIdMap = new HashMap<String, Integer>();
			if (methodIdNameMap != null && !methodIdNameMap.isEmpty()) {
				Iterator<Map.Entry<Integer, String>> itMethod = methodIdNameMap.entrySet().iterator();
				while (itMethod.hasNext()) {
					Map.Entry<Integer, String> entry = itMethod.next();
					methodNameIdMap.put(entry.getValue(), entry.getKey());
				}
			}
			isInit = true;
		}
	}
	
	public static boolean isInit(){
		return isInit;
	}
	
	/**
	 * Same scheme as SequenceUtil, but with its own counter. After MAX_VALUE - 1 is returned the
	 * counter holds Integer.MAX_VALUE; the next call resets it and returns 1, so the increment
	 * never overflows and MAX_VALUE is never handed out.
	 */
	public static synchronized int getRpcSequence(){
		if(rpcSequence == Integer.MAX_VALUE){
			rpcSequence = 1;
		}
		return rpcSequence++;
	}
	
	public static String getServerName(short serviceId){
		if(serviceIdNameMap != null && !serviceIdNameMap.isEmpty()) {
			return serviceIdNameMap.get(serviceId); 
		}
        return null;
	}
	
	public static Short getServiceId(String serverName){
		if(serviceNameIdMap != null && !serviceNameIdMap.isEmpty()) {
			return serviceNameIdMap.get(serverName);
		}
        return null;
	}
	
	public static Integer getMethodId(String methodName){
		if(methodNameIdMap != null && !methodNameIdMap.isEmpty()) {
			return methodNameIdMap.get(methodName); 
		}
        return null;
	}
	
	public static String getMethodName(Integer methodId){
		if(methodIdNameMap != null && !methodIdNameMap.isEmpty()) {
			return methodIdNameMap.get(methodId); 
		}
        return null;
	}

    public static Service getService(int methodId) {
    	if(methodServiceMap != null && !methodServiceMap.isEmpty()) {
    		return methodServiceMap.get(methodId); 
    	}
        return null;
    }
    
    public static Service getService(String serviceName) {
    	if(serviceMap != null && !serviceMap.isEmpty() && StringUtils.isNotBlank(serviceName)) {
    		return serviceMap.get(serviceName); 
    	}
        return null;
    }
    
    /**
     * For serviceId 2, methodId 3 and sequence 7 the key is service:2;cmd:3;sequence:7.
     */
    public static String callbackKey(short serviceId, int methodId, int sequence){
    	StringBuffer  key = new StringBuffer("service:");
    	key.append(serviceId).append(";cmd:").append(methodId).append(";sequence:").append(sequence);
    	return key.toString();
    }
    
    /**
     * Returns an empty string for a null session; each null address is written as the text null.
     */
    public static String getSessionAddr(IoSession session){
    	if(session != null){
    		StringBuffer sessionStr = new StringBuffer("sessionId=");
    		sessionStr.append(session.getId()).append(";local=").append(session.getLocalAddress() == null ? "null" : session.getLocalAddress().toString()).append(";remote=").append(session.getRemoteAddress() == null ? "null" : session.getRemoteAddress().toString()).append(";service=").append(session.getServiceAddress() == null ? "null" : session.getServiceAddress().toString());
    		return sessionStr.toString();
    	}
    	return "";
    }

	/**
	 * Fills the bean only when protobuf is non-null; with a null payload, nothing is set on the
	 * bean here. The service is looked up by method id first, then by the name registered for
	 * serviceId. Error code -4 is set when neither lookup finds a service, and -5 when the method
	 * name is blank or the service descriptor has no method of that name.
	 */
	public static ProtoBean builder(short serviceId, int methodId, ByteString protobuf) {
		ProtoBean bean = new ProtoBean();
		String serviceName = ProtoUtil.getServerName(serviceId);
		// request and response ids share the method name registered under the odd id
		String methodName = ProtoUtil.getMethodName((methodId + 1) / 2 * 2 - 1);
		if (protobuf != null) {
			Service service = ProtoUtil.getService(methodId);
			if (service == null) {
				service = ProtoUtil.getService(serviceName);
			}
			if (service == null) {
				bean.setErrorCode(-4);
			} else {
				if (StringUtils.isNotBlank(methodName)) {
					Descriptors.MethodDescriptor method = service.getDescriptorForType().findMethodByName(methodName);
					if (method == null) {
						bean.setErrorCode(-5);
					} else {
						// A service found by method id may have no registered name; String.valueOf
						// then yields the prefix null instead of failing.
						bean.setFullServiceName(new StringBuilder(String.valueOf(serviceName)).append(".").append(methodName).toString());
						bean.setService(service);
						bean.setMethod(method);
						bean.setProtobuf(protobuf);
					}
				} else {
					bean.setErrorCode(-5);
				}
			}
		}
		return bean;
	}
	
	public static void addHppService(HppService hppService) {
		hppServices.add(hppService);
	}
}
