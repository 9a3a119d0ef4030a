/*
 * Entity for one system log entry. Unlike OperationLog, it stores the before and after parameters
 * as finished strings instead of deriving them from parameter rows. Display getters map stored
 * codes to text: systemLogType through SystemLogType, level through LogLevelType and operateResult
 * through LogResultType. The create time is formatted with the same pattern as OperationLog.
 */
package com.gk.essh.extend.entity;

import com.gk.essh.core.log.LogLevelType;
import com.gk.essh.core.log.LogResultType;
import com.gk.essh.core.log.SystemLogType;
import com.gk.extend.hibernate.entity.BaseEntity;
import com.sys.core.util.DateFormatUtils;
import com.sys.core.util.NumberUtils;

/**
 * 系统日志记录实体<br>
 *
 */
public class SystemLog extends BaseEntity{
	
	private static final long serialVersionUID = 1L;

	/**
	 * 操作记录类型,参考SystemLogType
	 */
	private Integer systemLogType;
	
	/**
	 *  日志等级
	 */
	private Integer level=0;
	
	/**
	 * 操作者所属单位ID
	 */
	private Long operateOrgId;
	
	/**
	 * 操作者所属单位名称
	 */
	private String operateOrgName;

	/**
	 * 操作对象属性
	 */
	private String operateObjectKeys;
	/**
	 * 操作对象值
	 */
	private String operateObjectValues;
	
	/**
	 * 对象所属单位IDS 多个逗号隔开之
	 */
	private String objectOrgIds;
	
	/**
	 * 对象所属单位名称
	 */
	private String objectOrgNames;
	
	/**
	 * 操作结果
	 */
	private Integer operateResult=1;
	
	/**
	 * 操作内容
	 */
	private String content;
	
	/**
	 * 修改之后信息
	 */
	private String newParams;
	
	/**
	 * 修改之前信息
	 */
	private String oldParams;

	/**
	 * 服务indexCode
	 */
	private String  serverIndexCode;
	/**
	 * 备注
	 */
	private String remark;

	public Integer getSystemLogType() {
		return systemLogType;
	}

	public void setSystemLogType(Integer systemLogType) {
		this.systemLogType = systemLogType;
	}
	/**
	 * Linear scan of the SystemLogType values, where the first value equal to systemLogType
	 * supplies the text. A null or unmatched type gives "".
	 */
	public String getLogType() {
		String logType="";
		if(systemLogType!=null){
			SystemLogType[] types=SystemLogType.values();
			for(SystemLogType type:types){
				if(NumberUtils.isEqual(type.getValue(), systemLogType)){
					logType=type.getExplain();
					break;
				}
			}
		}
		return logType;
	}

	public Integer getLevel() {
		return level;
	}
	/**
	 * Same lookup as getLogType, over LogLevelType. The default level 0 shows as text only if some
	 * LogLevelType has value 0.
	 */
	public String getLogLevel() {
		String logLevel="";
		if(level!=null){
			LogLevelType[] types=LogLevelType.values();
			for(LogLevelType type:types){
				if(NumberUtils.isEqual(type.getValue(), level)){
					logLevel=type.getExplain();
					break;
				}
			}
		}
		return logLevel;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Long getOperateOrgId() {
		return operateOrgId;
	}

	public void setOperateOrgId(Long operateOrgId) {
		this.operateOrgId = operateOrgId;
	}

	public String getOperateOrgName() {
		return operateOrgName;
	}

	public void setOperateOrgName(String operateOrgName) {
		this.operateOrgName = operateOrgName;
	}

	public String getOperateObjectKeys() {
		return operateObjectKeys;
	}

	public void setOperateObjectKeys(String operateObjectKeys) {
		this.operateObjectKeys = operateObjectKeys;
	}

	public String getOperateObjectValues() {
		return operateObjectValues;
	}

	public void setOperateObjectValues(String operateObjectValues) {
		this.operateObjectValues = operateObjectValues;
	}

	public String getObjectOrgIds() {
		return objectOrgIds;
	}

	public void setObjectOrgIds(String objectOrgIds) {
		this.objectOrgIds = objectOrgIds;
	}

	public String getObjectOrgNames() {
		return objectOrgNames;
	}

	public void setObjectOrgNames(String objectOrgNames) {
		this.objectOrgNames = objectOrgNames;
	}

	public Integer getOperateResult() {
		return operateResult;
	}

	public void setOperateResult(Integer operateResult) {
		this.operateResult = operateResult;
	}

	/**
	 * operateResult defaults to the literal 1, so a fresh entry reads as success only if SUCCESS's
	 * value is 1. Codes other than SUCCESS and FAIL give "".
	 */
	public String getResult(){
		if(NumberUtils.isEqual(LogResultType.SUCCESS.getValue(), operateResult)){
			return LogResultType.SUCCESS.getExplain();
		}else if(NumberUtils.isEqual(LogResultType.FAIL.getValue(), operateResult)){
			return LogResultType.FAIL.getExplain();
		}else
			return "";
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returned exactly as stored. No formatting is applied, unlike OperationLog.getNewParams.
	 */
	public String getNewParams() {
		return newParams;
	}

	public void setNewParams(String newParams) {
		this.newParams = newParams;
	}

	public String getOldParams() {
		return oldParams;
	}

	public void setOldParams(String oldParams) {
		this.oldParams = oldParams;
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

	/**
	 * Returns "" while the inherited create time is unset. Otherwise it returns the time formatted
	 * as yyyy-MM-dd HH:mm:ss.
	 */
	public String getCreateTimeStr() {
		if(getCreateTime()!=null){
			return DateFormatUtils.format(getCreateTime(),"yyyy-MM-dd HH:mm:ss");
		}else{
			return "";
		}
	}

}
