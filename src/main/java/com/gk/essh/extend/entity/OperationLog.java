/*
 * Entity for one operation-history record: who acted and from where, which object and
 * organizations were affected, and the outcome, plus a set of before/after parameter rows. Display
 * getters turn stored codes into text: level and result through the log enums, parameter rows
 * through their paramType, and the create time through a fixed pattern. Object keys and values are
 * stored as two parallel strings. A lazily cached OperateObjectMap reads them by position on
 * demand.
 */
package com.gk.essh.extend.entity;

import com.gk.essh.core.log.LogLevelType;
import com.gk.essh.core.log.LogResultType;
import com.gk.extend.hibernate.entity.BaseEntity;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.DateFormatUtils;
import com.sys.core.util.NumberUtils;
import com.sys.core.util.StringUtils;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * 操作历史记录实体<br>
 *
 */
public class OperationLog extends BaseEntity{
	
	private static final long serialVersionUID = 1L;

	/**
	 *  操作者帐号
	 */
	private String operator;
	/**
	 *  操作者IP
	 */
	private String ip;
	/**
	 *  操作者MAC
	 */
	private String mac;
	
	/**
	 *  操作者所属单位ID
	 */
	private Long operatorOrgId;
	
	/**
	 *  操作者所属单位名称
	 */
	private String operatorOrgName;
	/**
	 *  日志等级
	 */
	private Integer level=0;
	/**
	 *  操作对象类型
	 */
	private String operateObjectType;
	/**
	 * 操作对象属性
	 */
	private String operateObjectKeys;
	/**
	 * 操作对象值
	 */
	private String operateObjectValues;
	/**
	 *  对象单位IDS 多个逗号隔开之
	 */
	private String objectOrgIds;
	/**
	 *  对象所属单位名称
	 */
	private String objectOrgNames;
	
	/**
	 * 所属业务
	 */
	private String business;
	/**
	 *  所属模块
	 */
	private String module;
	/**
	 *  操作动作
	 */
	private String act;
	/**
	 *  操作结果
	 */
	private Integer operateResult=LogResultType.SUCCESS.getValue();
	/**
	 * 操作内容
	 */
	private String content;
	/**
	 * 修改前后的值日志
	 */
	private Set<OperationLogParams> operationLogParams;
	/**
	 * 服务indexCode
	 */
	private String  serverIndexCode;
	/**
	 * 备注
	 */
	private String remark;
	
	public OperationLog(){};
	
	/**
	 * Sets only the object keys, the object values, the object org ids and the remark. Every other
	 * field keeps its declared default, including level 0 and result SUCCESS.
	 */
	public OperationLog(String operateObjectKeys,String operateObjectValues, String objectOrgIds,String remark){
		this.remark=remark;
		this.operateObjectValues=operateObjectValues;
		this.operateObjectKeys=operateObjectKeys;
		this.objectOrgIds=objectOrgIds;
	};

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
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

	public Integer getLevel() {
		return level;
	}
	public String getLogLevel() {
		// Scans the LogLevelType values in order, and the first value equal to level supplies the
		// text. A null level, or a level that no type matches, gives "".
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

	public String getOperateObjectType() {
		return operateObjectType;
	}

	public void setOperateObjectType(String operateObjectType) {
		this.operateObjectType = operateObjectType;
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

	public Integer getOperateResult() {
		return operateResult;
	}

	public void setOperateResult(Integer operateResult) {
		this.operateResult = operateResult;
	}

	/**
	 * Only the SUCCESS and FAIL codes map to text. Any other code yields "".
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

	public Set<OperationLogParams> getOperationLogParams() {
		return operationLogParams;
	}

	public void setOperationLogParams(Set<OperationLogParams> operationLogParams) {
		this.operationLogParams = operationLogParams;
	}

	/**
	 * Joins the rows with paramType 0 as "[key:value]" with no separator, so rows (name, a) and
	 * (age, 3) give "[name:a][age:3]". The order is whatever the Set iterates, and an empty set
	 * gives "".
	 */
	public String getOldParams() {
		if(CollectionUtils.isNotEmpty(operationLogParams)){
			StringBuilder sb=new StringBuilder();
			 for(OperationLogParams params:operationLogParams){
				 if(params.getParamType()==0){
					 sb.append("[");
					 sb.append(params.getKey());
					 sb.append(":");
					 sb.append(params.getValue());
					 sb.append("]");
				 }
			 }
			 return sb.toString();
		}
		return "";
	}

	/**
	 * Same as getOldParams but for rows with paramType 1. Rows of any other type appear in neither
	 * string.
	 */
	public String getNewParams() {
		if(CollectionUtils.isNotEmpty(operationLogParams)){
			StringBuilder sb=new StringBuilder();
			 for(OperationLogParams params:operationLogParams){
				 if(params.getParamType()==1){
					 sb.append("[");
					 sb.append(params.getKey());
					 sb.append(":");
					 sb.append(params.getValue());
					 sb.append("]");
				 }
			 }
			 return sb.toString();
		}
		return "";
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
	 * Formats the inherited create time as year-month-day hour:minute:second, or returns "" when
	 * it is unset.
	 */
	public String getCreateTimeStr() {
		if(super.getCreateTime()!=null){
			return DateFormatUtils.format(super.getCreateTime(),"yyyy-MM-dd HH:mm:ss");
		}else{
			return "";
		}
	}
	
	/**
	 * 解析操作对象信息
	 */
	public Map<String,String> getOperateObjectMap(){
		// Built once from the keys and values current at first call. A later setOperateObjectKeys
		// or setOperateObjectValues does not rebuild the cached map.
		if(operateObjectMap==null)
			operateObjectMap=new OperateObjectMap(operateObjectKeys,operateObjectValues);
		return operateObjectMap;
	}
	
	private OperateObjectMap operateObjectMap;
	
	/**
	 * Map view over the two raw strings. Only get reads them. Every other method returns a fixed
	 * result (size 0, isEmpty false, containsKey false, null collections, and put/remove return
	 * null) and changes nothing.
	 */
	static class OperateObjectMap implements Map<String,String>{

		private String keys;
		private String values;
		private OperateObjectMap(String keys,String values){
			this.keys=keys;
			this.values=values;
		}
		
		/**
		 * Wrapping "[a][b]" as "][a][b][" puts every key between "][" delimiters before the split.
		 * Lookup is positional: the index of the first token equal to the key selects the value
		 * token at the same index. Keys and values must therefore list items in the same order.
		 */
		public String get(Object key) {
			String keyTmp="]"+keys+"[";
			String[] keyList=StringUtils.split(keyTmp, "][");
			if(keyList==null)
				return null;
			for (int i = 0; i < keyList.length; i++) {
				String k=keyList[i];
				// A key that is not a String never equals a token. With duplicate keys, the first
				// one wins.
				if(k.equals(key)){
					String valueTmp="]"+values+"[";
					String[] valueList=StringUtils.split(valueTmp, "][");
					if(valueList==null)
						return null;
					// If there are fewer value tokens than key tokens, the later keys have no
					// value and get returns null.
					if(i>valueList.length-1)
						return null;
					return valueList[i];
				}
					
			}
			return null;
		}

		public void clear() {
			
		}

		public boolean containsKey(Object key) {
			return false;
		}

		public boolean containsValue(Object value) {
			return false;
		}

		public Set<java.util.Map.Entry<String, String>> entrySet() {
			return null;
		}

		public boolean isEmpty() {
			return false;
		}

		public Set<String> keySet() {
			return null;
		}

		public String put(String key, String value) {
			return null;
		}

		public void putAll(Map<? extends String, ? extends String> m) {
		}

		public String remove(Object key) {
			return null;
		}

		public int size() {
			return 0;
		}

		public Collection<String> values() {
			return null;
		}

	}

}
