/*
 * Holds one server entry: its data type together with a major and a backup server string, both
 * null until set.
 */
package com.gk.sws.cache.core.memcached.cluster;

import com.gk.sws.cache.core.common.CacheConstants;

/**
 * 服务器配置
 */
public class CacheServer {
	
	/**
	 * Entries that are never given a type fall under OTHER.
	 */
	private CacheConstants.DATA_TYPE dataType = CacheConstants.DATA_TYPE.OTHER;

	private String major = null;
	private String backup = null;

	public CacheConstants.DATA_TYPE getDataType() {
		return dataType;
	}

	public void setDataType(CacheConstants.DATA_TYPE dataType) {
		this.dataType = dataType;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getBackup() {
		return backup;
	}

	public void setBackup(String backup) {
		this.backup = backup;
	}

}
