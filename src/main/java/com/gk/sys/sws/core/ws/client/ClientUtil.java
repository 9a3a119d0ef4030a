package com.gk.sys.sws.core.ws.client;

import org.apache.axis2.AxisFault;

public class ClientUtil {
	
	/**
	 * 调用webservice服务并返回字符串结果
	 * @param url webservice完整地址
	 * @param method 所要调用的方法名称
	 * @param namespaceURI 服务的命名空间
	 * @param args 传递给webservice服务的参数数组
	 * @return 返回通过webservice服务返回的字符串数据	
	 * @throws AxisFault
	 */
	public static String callWs(String url, String method, String namespaceURI, Object[] args) throws AxisFault {
	
		return callWs(url, method, namespaceURI, args, String.class);
	}

	/**
	 * 调用webservice服务并返回指定类型的结果
	 * @param url webservice完整地址
	 * @param method 所要调用的方法名称
	 * @param namespaceURI 服务的命名空间
	 * @param args 传递给webservice服务的参数数组
	 * @param returnType 返回类型的 class
	 * @return 返回通过webservice服务返回指定类型数据
	 * @throws AxisFault if we can't invoke the specified method
	 */
	public static <T> T callWs(String url, String method, String namespaceURI, Object[] args, Class<T> returnType) throws AxisFault {
		
		return com.gk.sys.ws.client.ClientUtil.callWs(url, method, namespaceURI, args, returnType);
	}

}
