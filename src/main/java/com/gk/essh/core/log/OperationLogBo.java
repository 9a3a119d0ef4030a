/*
 * Holds the basic fields of one operation log entry as plain getters and setters, plus a list of
 * content items attached to that entry. setOperationContentBo appends one item to the current
 * list. setOperationContentBos swaps in a new ArrayList copied from the given collection, so later
 * changes to the source collection do not reach this object. getOperationContentBos hands out the
 * live list itself.
 */
package com.gk.essh.core.log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * （审计相关）
 * 操作日志基本信息类。
 * 记录操作者、所属机构、IP、MAC、业务、模块、动作等基本信息，
 * 操作涉及的内容由OperationContentBo记录，一条操作日志可有多个操作内容
 */
public class OperationLogBo {

	private String operator;// 操作者帐号
	private String creator;// 创建者
	private Long operatorOrgId;// 操作者所属单位ID
	private String operatorOrgName;// 操作者所属单位名称
	private String ip;// 操作者IP
	private String mac;// 操作者MAC
	private Integer level;// 日志等级
	private String serverIndexCode;// 服务indexCode
	private String remark;// 备注
	private String business;// 所属业务
	private String module;// 所属模块
	private String act;// 操作动作
	/**
	 * Starts empty and is never null, because both mutators either append to it or replace it with
	 * a new ArrayList. Duplicates and null elements are kept as given.
	 */
	private List<OperationContentBo> operationContentBos = new ArrayList<OperationContentBo>();// 操作内容

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public Long getOperatorOrgId() {
		return operatorOrgId;
	}

	public void setOperatorOrgId(Long operatorOrgId) {
		this.operatorOrgId = operatorOrgId;
	}

	public String getOperatorOrgName() {
		return operatorOrgName;
	}

	public void setOperatorOrgName(String operatorOrgName) {
		this.operatorOrgName = operatorOrgName;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public String getServerIndexCode() {
		return serverIndexCode;
	}

	public void setServerIndexCode(String serverIndexCode) {
		this.serverIndexCode = serverIndexCode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getAct() {
		return act;
	}

	public void setAct(String act) {
		this.act = act;
	}

	/**
	 * Returns the internal list, so anything the caller adds to it becomes part of this log entry.
	 */
	public List<OperationContentBo> getOperationContentBos() {
		return operationContentBos;
	}

	/**
	 * 添加一个操作内容
	 */
	public void setOperationContentBo(OperationContentBo operationContentBo) {
		// Appends rather than replaces, whatever the setter name suggests; calling it twice with
		// the same item stores that item twice.
		this.operationContentBos.add(operationContentBo);
	}

	/**
	 * 以给定的操作内容替换全部操作内容
	 */
	public void setOperationContentBos(Collection<OperationContentBo> operationContentBos) {
		// Copies the elements into a new list, so a null argument makes the ArrayList constructor
		// throw NullPointerException. A list obtained earlier from the getter no longer reflects
		// this object's contents.
		this.operationContentBos = new ArrayList<OperationContentBo>(operationContentBos);
	}
}
