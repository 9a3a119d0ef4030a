/*
 * Declares lookups of constants by exact key or by key prefix, where the list methods can take an
 * order argument and listAll variants return a wider set.
 */
package com.gk.essh.extend.impl.view.service;

import com.gk.essh.extend.entity.Constant;

import java.io.Serializable;
import java.util.List;

/**
 * 获取常量的服务
 */
public interface IConstantService extends Serializable {
	public Constant get(String key);
	
	public List<Constant> list(String keyPre);
	
	public List<Constant> listByValue(String keyPre);

	public List<Constant> list(String keyPre , String order);
	
	public List<Constant> listAll(String keyPre);

	public List<Constant> listAll(String keyPre , String order);
}
