package com.gk.sys.sws.core.hpp.service;

import com.google.protobuf.Service;

import java.util.Map;

/**
 * HPP服务定义, 由ProtoUtil.addHppService注册, ProtoUtil.init()时建立服务号、方法号与服务的对应关系;
 */
public interface HppService {

	/**
	 * 服务号
	 * @return 协议头中的服务号
	 */
	public Short getServiceId();

	/**
	 * protobuf服务
	 * @return 服务实现
	 */
	public Service getService();

	/**
	 * 方法号与方法名的对应关系, 方法号为请求的方法号(单数), 响应的方法号为请求方法号+1;
	 * @return 方法号 -> 方法名
	 */
	public Map<Integer, String> getMethodIdNameMap();
}
