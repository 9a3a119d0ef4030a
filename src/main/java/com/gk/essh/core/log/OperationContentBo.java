/*
 * Holds the details of one logged operation: an object type, object key/name pairs, owning org ids
 * and names, old and new parameter values, and a content template. getContent fills the template's
 * placeholders from these maps. The key, value and org getters flatten the maps into strings for
 * storing. The private and public map getters create empty maps on first use, so the add methods
 * can be called without null checks. setContent resolves {loginName} at once; the other
 * placeholders are resolved on the first getContent, which overwrites content with the result.
 */
package com.gk.essh.core.log;

import com.gk.essh.util.LocaleTextUtil;
import com.sys.core.util.NumberUtils;
import com.sys.core.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * （审计相关）
 * 日志操作内容类。
 * 用来记录日志操作对象、所属机构、原始数据、新数据等相关信息。
 * 其中，操作对象、所属机构等主要用于日志分类统计、查询
 * 原始数据、新数据主要用于查看修改内容，看生成的日志内容里有没有要显示的
 * 
 * {obj.xx}     : 从操作对象map中取字段名为xx对应的value
 * {old.xx}     : 从修改前map中取字段名为xx对应的value，为列表时取其个数
 * {new.xx}     : 从修改后map中取字段名为xx对应的value，为列表时取其个数
 * {loginName}  : 替换为当前登录账号
 * {org.xx}     : 从操作所属机构map中取机构ID为xx对应的value
 * {type}       : 操作对象类型。如不指定，用operate.objtype.unknown从国际化中取
 */
public class OperationContentBo {

	private String operateObjectType;// 操作对象。如机构、用户等。如为空，会用operate.objtype.unknown从国际化文件中取
	private Map<String, String> operateObjectMap;// 操作对象map，用来记录操作对象。
													// 如操作多个机构时，key为机构编号，Val为机构名称。key、value最终提供给统计保存使用
	private Map<Long, String> objectOrgMap;// 操作对象所属机构ID
	/**
	 * Defaults to success, so getOperateResult reports success unless setOperateResult is called.
	 */
	private LogResultType operateResult = LogResultType.SUCCESS;// 操作结果
	private Map<String, Object> newParamMap;// 操作之后的数据
	private Map<String, Object> oldParamMap;// 操作之前的数据
	private String content;// 操作内容,包含数据变更的信息

	public OperationContentBo() {

	}

	/**
	 * Null arguments and a blank content leave the matching field null. The maps are stored by
	 * reference, so later add calls write into the caller's maps.
	 */
	public OperationContentBo(String operateObjectType,
			Map<String, String> operateObjectMap,
			Map<Long, String> objectOrgMap, Map<String, Object> newParamMap,
			Map<String, Object> oldParamMap, String content) {
		if (operateObjectType != null) {
			this.operateObjectType = operateObjectType;
		}
		if (StringUtils.isNotBlank(content)) {
			this.content = content;
		}
		if (operateObjectMap != null) {
			this.operateObjectMap = operateObjectMap;
		}
		if (objectOrgMap != null) {
			this.objectOrgMap = objectOrgMap;
		}
		if (newParamMap != null) {
			this.newParamMap = newParamMap;
		}
		if (oldParamMap != null) {
			this.oldParamMap = oldParamMap;
		}
	}

	/**
	 * 增加批量操作的对象
	 * 
	 * @param key
	 * @param name
	 */
	public void addOperateObject(String key, String name) {
		// A repeated key replaces the name stored earlier.
		this.getOperateObjectMap().put(key, name);
	}

	/**
	 * 给操作对象map赋值。
	 * 
	 * @param map
	 */
	public void setOperateObjectMap(Map<String, String> map) {
		this.operateObjectMap = map;
	}

	/**
	 * 增加批量操作的所属机构
	 * 
	 * @param orgId
	 * @param orgName
	 */
	public void addObjectOrg(Long orgId, String orgName) {
		this.getObjectOrgMap().put(orgId, orgName);
	}

	public void setObjectOrgMap(Map<Long, String> objectOrgMap) {
		this.objectOrgMap = objectOrgMap;
	}

	/**
	 * 增加新增参数
	 * 
	 * @param key
	 * @param value
	 */
	@SuppressWarnings("unchecked")
	public void addNewParam(String key, String value) {
		// The first value for a key is stored as a String. A second value turns it into an
		// ArrayList of both, and later values are appended, so adding a, b and c under k leaves
		// [a, b, c]. If the key holds any other type, the new value is not stored.
		Object o = getNewParamMap().get(key);
		if (o == null) {
			getNewParamMap().put(key, value);
		} else if (o instanceof String) {
			List<String> values = new ArrayList<String>();
			values.add(o.toString());
			values.add(value);
			getNewParamMap().put(key, values);
		} else if (o instanceof List) {
			List<String> values = (List<String>) o;
			values.add(value);
		}
	}

	/**
	 * 设置新参数列表
	 * 
	 * @param newParamMap
	 */
	public void setNewParamMap(Map<String, Object> newParamMap) {
		this.newParamMap = newParamMap;
	}

	/**
	 * 增加原始参数
	 * 
	 * @param key
	 * @param value
	 */
	@SuppressWarnings("unchecked")
	public void addOldParam(String key, String value) {
		// Follows the same rule as addNewParam: a single String first, then a list; here it
		// applies to the old-value map.
		Object o = getOldParamMap().get(key);
		if (o == null) {
			getOldParamMap().put(key, value);
		} else if (o instanceof String) {
			List<String> values = new ArrayList<String>();
			values.add(o.toString());
			values.add(value);
			getOldParamMap().put(key, values);
		} else if (o instanceof List) {
			List<String> values = (List<String>) o;
			values.add(value);
		}
	}

	/**
	 * 设置原始参数
	 * 
	 * @param oldParamMap
	 */
	public void setOldParamMap(Map<String, Object> oldParamMap) {
		this.oldParamMap = oldParamMap;
	}

	/**
	 * Returns an empty string while no type is set, whereas the {type} placeholder in getContent
	 * fills in a localized default.
	 */
	public String getOperateObjectType() {
		if (operateObjectType == null)
			return "";
		return operateObjectType;
	}

	public void setOperateObject(String operateObjectType) {
		this.operateObjectType = operateObjectType;
	}

	/**
	 * Returns the enum's numeric value rather than the enum itself.
	 */
	public Integer getOperateResult() {
		return operateResult.getValue();
	}

	public void setOperateResult(LogResultType operateResult) {
		this.operateResult = operateResult;
	}

	/**
	 * 获取String类型的操作内容，替换其中的占位符
	 * 
	 * @return
	 */
	public String getContent() {
		if (StringUtils.isNotBlank(content)) {
			StringBuilder done = new StringBuilder();
			// Each pass takes the text from the first "{" to the first "}". It appends the text
			// before it, plus the resolved value, to done, then keeps only what follows the "}".
			// For example, "Edit {obj.7} by {x}" with obj map 7→Alice gives "Edit Alice by []".
			while (content.indexOf("{") >= 0
					&& content.indexOf("}") > 0
					&& content.indexOf("{") < content.indexOf("}")) {
				String c = content
						.substring(content.indexOf("{"),
								content.indexOf("}") + 1);
				// Unknown placeholders, missing keys and blank values all render as [].
				String value = "[]";
				if (c.startsWith("{obj.")) { // 从操作对象map中取数据
					String p = c.substring(c.indexOf("{obj.") + 5,
							c.indexOf("}"));
					if (StringUtils.isNotBlank(p)) {
						value = StringUtils.defaultIfBlank(
								this.getOperateObjectMap().get(p), value);
					}
				} else if (c.startsWith("{org.")) { // 从操作所属机构map中取数据
					String p = c.substring(c.indexOf("{org.") + 5,
							c.indexOf("}"));
					if (StringUtils.isNotBlank(p)) {
						// The id text goes through NumberUtils.toLong because the org map is keyed
						// by Long.
						value = StringUtils.defaultIfBlank(
								this.getObjectOrgMap().get(NumberUtils.toLong(p)),
								value);
					}
				} else if (c.startsWith("{new.")) { // 从新参数map中取数据
					String p = c.substring(c.indexOf("{new.") + 5,
							c.indexOf("}"));
					if (StringUtils.isNotBlank(p)) {
						Object o = this.getNewParamMap().get(p);
						if (o != null) {
							if (o instanceof String) {
								value = StringUtils.defaultIfBlank(
										o.toString(), value);
							} else if (o instanceof List) { // 获取新参数列表的个数
								@SuppressWarnings("unchecked")
								List<String> values = (List<String>) o;
								value = StringUtils.defaultIfBlank(
										values.size() + "", value);
							}
						}
					}
				} else if (c.startsWith("{old.")) { // 从旧参数map中取数据
					String p = c.substring(c.indexOf("{old.") + 5,
							c.indexOf("}"));
					if (StringUtils.isNotBlank(p)) {
						Object o = this.getOldParamMap().get(p);
						if (o != null) {
							if (o instanceof String) {
								value = StringUtils.defaultIfBlank(
										o.toString(), value);
							} else if (o instanceof List) {
								@SuppressWarnings("unchecked")
								List<String> values = (List<String>) o;
								value = StringUtils.defaultIfBlank(
										values.size() + "", value);
							}
						}
					}
				} else if (c.startsWith("{type}")) {
					// The localized default is stored in operateObjectType, so later
					// getOperateObjectType calls return it too; an empty localized text falls back
					// to a fixed word.
					if (operateObjectType == null) {
						String unknowType = LocaleTextUtil.getLocalText("operate.objtype.unknown");
						if(StringUtils.isEmpty(unknowType))
							unknowType = "未知";
						this.operateObjectType = unknowType;
					}

					value = this.operateObjectType;
				}
				done.append(content.substring(0, content.indexOf("{"))).append(value);
				content = content.substring(content.indexOf("}") + 1);
			}
			// Writing the result back into content means the placeholders are resolved once. Later
			// calls only rescan the resolved text, which changes again only if a resolved value
			// itself contains braces.
			content = done.append(content).toString();
		}

		return this.content;
	}

	public void setContent(String content) {
		// Only {loginName} is replaced here, with the operator current at the time of the call;
		// the other placeholders wait for getContent.
		content = StringUtils.replace(content, "{loginName}",
				OperationLogUtil.getOperator());
		this.content = content;
	}

	/**
	 * Creates the map on first use, so addOperateObject and the {obj.} lookup never see null. The
	 * keys and values getters read the field directly and treat null as empty.
	 */
	private Map<String, String> getOperateObjectMap() {
		if (operateObjectMap == null) {
			operateObjectMap = new HashMap<String, String>();
		}
		return operateObjectMap;
	}

	/**
	 * 将操作对象map的key转串返回
	 * 
	 * @return
	 */
	public String getOperateObjectKeys() {
		// Keys with empty text are skipped, and each other key is wrapped in brackets in the map's
		// iteration order, so keys 1 and 2 give [1][2].
		String operateObjectKeys = "";
		if (operateObjectMap != null && !operateObjectMap.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Entry<String, String> entry : operateObjectMap.entrySet()) {
				if (StringUtils.isEmpty(entry.getKey()))
					continue;
				sb.append("[").append(entry.getKey()).append("]");
			}
			operateObjectKeys = sb.toString();
		}
		return operateObjectKeys;
	}

	/**
	 * 将操作对象map的value拼串返回
	 * 
	 * @return
	 */
	public String getOperateObjectValues() {
		String operateObjectValues = "";
		if (operateObjectMap != null && !operateObjectMap.isEmpty()) {
			// A single-entry map yields its bare value, while several entries yield bracketed
			// values such as [A][B]. Empty values are skipped, and the single-entry check counts
			// entries before that filter.
			boolean singleObject = false;
			if(operateObjectMap.size() == 1)
				singleObject = true;
			StringBuilder sb = new StringBuilder();
			for (Entry<String, String> entry : operateObjectMap.entrySet()) {
				if (StringUtils.isEmpty(entry.getValue()))
					continue;
				if(singleObject)
					sb.append(entry.getValue());
				else 
					sb.append("[").append(entry.getValue()).append("]");
			}
			operateObjectValues = sb.toString();
		}
		return operateObjectValues;
	}

	/**
	 * 将操作对象所属机构map的key拼串返回
	 * 
	 * @return
	 */
	public String getObjectOrgIds() {
		String objectOrgIds = "";
		if (objectOrgMap != null && !objectOrgMap.isEmpty()) {
			// Uses the same single-versus-bracketed rule, with each id passed through
			// NumberUtils.null2zero before appending.
			boolean singleObject = false;
			if(objectOrgMap.size() == 1)
				singleObject = true;
			StringBuilder sb = new StringBuilder();
			for (Entry<Long, String> entry : objectOrgMap.entrySet()) {
				if(singleObject)
					sb.append(NumberUtils.null2zero(entry.getKey()));
				else 
					sb.append("[").append(NumberUtils.null2zero(entry.getKey())).append("]");
				
			}
			objectOrgIds = sb.toString();
		}
		return objectOrgIds;
	}

	/**
	 * 将操作对象所属机构map的value拼串返回
	 * 
	 * @return
	 */
	public String getObjectOrgNames() {
		String objectOrgNames = "";
		if (objectOrgMap != null && !objectOrgMap.isEmpty()) { 
			// Unlike the operate-object values, empty org names are not skipped, and a null name
			// is appended as the text null.
			boolean singleObject = false;
			if(objectOrgMap.size() == 1)
				singleObject = true;
			
			StringBuilder sb = new StringBuilder();
			for (Entry<Long, String> entry : objectOrgMap.entrySet()) {
				if(singleObject)
					sb.append(entry.getValue());
				else
					sb.append("[").append(entry.getValue()).append("]");
			}
			objectOrgNames = sb.toString();
		}
		return objectOrgNames;
	}

	private Map<Long, String> getObjectOrgMap() {
		if (this.objectOrgMap == null) {
			this.objectOrgMap = new HashMap<Long, String>();
		}
		return this.objectOrgMap;
	}

	/**
	 * Creates the map on first access, so addNewParam and the {new.} lookup in getContent always
	 * get a map to read and write.
	 */
	public Map<String, Object> getNewParamMap() {
		if (newParamMap == null)
			newParamMap = new HashMap<String, Object>();
		return newParamMap;
	}

	public Map<String, Object> getOldParamMap() {
		if (oldParamMap == null)
			oldParamMap = new HashMap<String, Object>();
		return oldParamMap;
	}
}
