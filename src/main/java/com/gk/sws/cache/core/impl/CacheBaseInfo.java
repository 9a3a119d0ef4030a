/*
 * Per-entity settings shared by a cache DAO and its template: the entity class, its JaxbBinder for
 * XML conversion, the data type, whether a key index is kept, and the deploy id. getKeyPre
 * combines these into the prefix of every cache key.
 */
package com.gk.sws.cache.core.impl;

import com.gk.sws.cache.core.common.CacheConstants;
import com.gk.sws.cache.core.tools.JaxbBinder;
import com.gk.sws.cache.core.tools.KeyUtil;

public class CacheBaseInfo<T> implements Cloneable {

	private JaxbBinder jaxbBinder;
	private Class<T> entityClass;
	private boolean isHandleKeys;
	private CacheConstants.DATA_TYPE dataType;
	private String deployId;
	
	public CacheBaseInfo(Class<T>  entityClass,CacheConstants.DATA_TYPE dataType,boolean isHandleKeys, String deployId) {
		super();
		this.entityClass = entityClass;
		this.jaxbBinder = new JaxbBinder(entityClass);
		this.dataType=dataType;
		this.isHandleKeys = isHandleKeys;
		this.deployId = deployId;
	}

	public final String getKeyPre() {
		// KeyUtil's prefix for the deploy id and data type, followed directly by the entity
		// class's full name.
		return new StringBuilder(String.valueOf(KeyUtil.getKeyPre(deployId, this.dataType)))
				.append(entityClass.getName()).toString();
	}
	
	public JaxbBinder getJaxbBinder() {
		return jaxbBinder;
	}

	public Class<?> getEntityClass() {
		return entityClass;
	}

	public boolean isHandleKeys() {
		return isHandleKeys;
	}

	public CacheConstants.DATA_TYPE getDataType() {
		return dataType;
	}

	public String getDeployId() {
		return deployId;
	}

	public void setDeployId(String deployId) {
		this.deployId = deployId;
	}

	public void setJaxbBinder(JaxbBinder jaxbBinder) {
		this.jaxbBinder = jaxbBinder;
	}

	/**
	 * Changing the entity class keeps the old binder, so a matching binder must be set as well.
	 */
	public void setEntityClass(Class<T> entityClass) {
		this.entityClass = entityClass;
	}

	public void setHandleKeys(boolean isHandleKeys) {
		this.isHandleKeys = isHandleKeys;
	}

	public void setDataType(CacheConstants.DATA_TYPE dataType) {
		this.dataType = dataType;
	}

	public CacheBaseInfo<T>  clone()
	{
		try {
			// Shallow copy, so the clone shares the same JaxbBinder. If copying throws, a new
			// instance is built with a fresh binder.
			return (CacheBaseInfo<T>)super.clone();
		}catch (Exception e) {
			
			return  new  CacheBaseInfo<T>(this.entityClass,this.dataType,this.isHandleKeys,this.deployId);
		}
		
	}
}
