/*
 * Holds license parameters as a serializable bean: number, type, concurrent device limit, release
 * and expiry dates, and customer name. The dates are kept as plain strings, and no format is
 * checked.
 */
package com.gk.extend.hibernate.dao;

import java.io.Serializable;

public class LicParams implements Serializable {
	
	private static final long serialVersionUID = -2223335966422666977L;

	/**
	 * 许可证编号
	 */
	private String licNo;
	
	/**
	 * 许可证类型
	 */
	private String licType;
	
	/**
	 * 最大并发数量
	 */
	private Integer deviceNumLimit;
	
	/**
	 * 版本发布日期
	 */
	private String releaseDate;
	
	/**
	 * 客户名称
	 */
	private String customName;
	
	/**
	 * 失效日期
	 */
	private String expireDate;

	public String getLicNo() {
		return licNo;
	}

	public void setLicNo(String licNo) {
		this.licNo = licNo;
	}


	public String getLicType() {
		return licType;
	}

	public void setLicType(String licType) {
		this.licType = licType;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
	
	/**
	 * Unboxes the stored Integer, so the limit must be set before this getter is called.
	 */
	public int getDeviceNumLimit() {
		return deviceNumLimit;
	}
	
	/**
	 * An int argument selects this overload, and only the Integer overload below can store null.
	 */
	public void setDeviceNumLimit(int deviceNumLimit) {
		this.deviceNumLimit = deviceNumLimit;
	}
	
	public void setDeviceNumLimit(Integer deviceNumLimit) {
		this.deviceNumLimit = deviceNumLimit;
	}
}
