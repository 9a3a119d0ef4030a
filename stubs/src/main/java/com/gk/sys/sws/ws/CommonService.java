/*
 * Web service operations that check their required arguments and return a parameter-error reply
 * when one is empty. Otherwise they build a row of column values, pass it to the store from
 * SwsServer.getStore and answer with a TableXml reply. saveOperationLog also parses paramRows into
 * bracketed key:value strings, old for type 0 and new for anything else. getNetDomainId and
 * getServiceByType narrow the store's services by comparing the number, as a string, with one
 * column. getResourceById answers types 2000 and 3000, and any other type gets a resource-type
 * error.
 */
package com.gk.sys.sws.ws;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SWS平台公共服务 services/CommonService 的替身(stand-in)，由Axis2按普通Java类发布(命名空间 http://ws.sws.sys.gk.com)。
 * 只有本程序调用的操作：保存操作日志、系统日志、任务运行记录，查询常量，页面的菜单编码，按ID查用户/组织，
 * 服务节点所在网域与按类型查服务地址。数据取自 {@link SwsServer} 的存储，应答为表格报文。
 */
public class CommonService {

	private static final Logger log = LoggerFactory.getLogger(CommonService.class);

	/** 资源类型: 用户 */
	static final int RES_USER = 2000;
	/** 资源类型: 组织 */
	static final int RES_ORG = 3000;

	/**
	 * 保存操作日志，paramRows 为参数表格报文(行属性 i_param_type 1新/0旧, c_param_key, c_param_value)，可为空
	 */
	public String saveOperationLog(String serverIndexCode, String creator, String operatorOrgId, String operatorOrgName,
			String ip, String mac, String operateObjectType, String operateObjectKeys, String operateObjectValues,
			String objectOrgIds, String objectOrgNames, String operateResult, String level, String business, String act,
			String content, String paramRows) {
		if (SwsStore.isEmpty(serverIndexCode)) {
			return TableXml.error(TableXml.PARAM_ERROR, "serverIndexCode is empty");
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("c_server_index_code", serverIndexCode);
		row.put("c_creator", creator);
		row.put("i_operator_org_id", operatorOrgId);
		row.put("c_operator_org_name", operatorOrgName);
		row.put("c_ip", ip);
		row.put("c_mac", mac);
		row.put("c_operate_object_type", operateObjectType);
		row.put("c_operate_object_keys", operateObjectKeys);
		row.put("c_operate_object_values", operateObjectValues);
		row.put("c_object_org_ids", objectOrgIds);
		row.put("c_object_org_names", objectOrgNames);
		row.put("i_operate_result", operateResult);
		row.put("i_level", level);
		row.put("c_business", business);
		row.put("c_act", act);
		row.put("c_content", content);
		StringBuilder newParams = new StringBuilder();
		StringBuilder oldParams = new StringBuilder();
		try {
			for (Map<String, String> p : SwsStore.parseRows(paramRows)) {
				StringBuilder sb = "0".equals(p.get("i_param_type")) ? oldParams : newParams;
				sb.append("[").append(p.get("c_param_key")).append(":").append(p.get("c_param_value")).append("]");
			}
		} catch (DocumentException e) {
			log.warn("bad paramRows:" + paramRows, e);
			return TableXml.error(TableXml.PARAM_ERROR, "paramRows is not a table xml");
		}
		row.put("c_new_params", newParams.toString());
		row.put("c_old_params", oldParams.toString());
		SwsServer.getStore().addOperationLog(row);
		return TableXml.ok();
	}

	/**
	 * 保存系统日志
	 */
	public String saveSystemLog(String serverIndexCode, String systemLogType, String operateObjectKeys,
			String operateObjectValues, String creator, String operateResult, String content, String level,
			String nodeIndexCode, String remark) {
		if (SwsStore.isEmpty(serverIndexCode) || SwsStore.isEmpty(systemLogType)) {
			return TableXml.error(TableXml.PARAM_ERROR, "serverIndexCode or systemLogType is empty");
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("c_server_index_code", serverIndexCode);
		row.put("i_system_log_type", systemLogType);
		row.put("c_operate_object_keys", operateObjectKeys);
		row.put("c_operate_object_values", operateObjectValues);
		row.put("c_creator", creator);
		row.put("i_operate_result", operateResult);
		row.put("c_content", content);
		row.put("i_level", level);
		row.put("c_node_index_code", nodeIndexCode);
		row.put("c_remark", remark);
		SwsServer.getStore().addSystemLog(row);
		return TableXml.ok();
	}

	/**
	 * 保存或更新任务的运行记录(按节点与任务ID)
	 */
	public String saveOrUpdateTask(String nodeIndexCode, String taskId, String taskName, String startTime,
			String lasttimeDuration, String interval, String result, String creator) {
		if (SwsStore.isEmpty(nodeIndexCode) || SwsStore.isEmpty(taskId)) {
			return TableXml.error(TableXml.PARAM_ERROR, "nodeIndexCode or taskId is empty");
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("nodeIndexCode", nodeIndexCode);
		row.put("taskId", taskId);
		row.put("taskName", taskName);
		row.put("startTime", startTime);
		row.put("lasttimeDuration", lasttimeDuration);
		row.put("interval", interval);
		row.put("result", result);
		row.put("creator", creator);
		SwsServer.getStore().saveOrUpdateTask(row);
		return TableXml.ok();
	}

	/**
	 * 按字段(如 key)查常量
	 */
	public String getConstant(String indexCode, String field, String value) {
		if (SwsStore.isEmpty(field)) {
			return TableXml.error(TableXml.PARAM_ERROR, "field is empty");
		}
		return TableXml.rows(SwsServer.getStore().findConstants(field, value));
	}

	/**
	 * 键以 parentPath 开头的常量; name、value、label、remarks 四个条件本程序都传空; order 为 asc 或 desc
	 */
	public String listConstant(String indexCode, String parentPath, String name, String value, String label,
			String remarks, String sort, String order) {
		if (SwsStore.isEmpty(sort)) {
			sort = "key";
		}
		return TableXml.rows(SwsServer.getStore().listConstants(parentPath, sort, !"desc".equalsIgnoreCase(order)));
	}

	/**
	 * 页面地址所属的功能菜单编码(应答头属性 id)，没有对应的功能时为 "0"
	 */
	public String getFunctionForCrumbs(String indexCode, String contextPath, String pageUrl) {
		if (SwsStore.isEmpty(pageUrl)) {
			return TableXml.error(TableXml.PARAM_ERROR, "pageUrl is empty");
		}
		int q = pageUrl.indexOf('?');
		List<Map<String, String>> functions = SwsServer.getStore().findFunctionsByUrl(q < 0 ? pageUrl : pageUrl.substring(0, q));
		Map<String, String> head = new HashMap<String, String>();
		head.put("id", functions.isEmpty() ? "0" : functions.get(0).get("code"));
		return TableXml.reply(TableXml.SUCCESS, "", head, functions);
	}

	/**
	 * 按ID查资源: 2000 用户, 3000 组织
	 */
	public String getResourceById(String indexCode, int resourceType, long id) {
		SwsStore store = SwsServer.getStore();
		Map<String, String> row;
		if (resourceType == RES_USER) {
			row = store.getUser(String.valueOf(id));
		} else if (resourceType == RES_ORG) {
			row = store.getOrg(String.valueOf(id));
		} else {
			return TableXml.error(TableXml.RESOURCE_TYPE_ERROR, "unsupported resource type:" + resourceType);
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (row != null) {
			rows.add(row);
		}
		return TableXml.rows(rows);
	}

	/**
	 * 某类服务中地址为 ip 的节点所在的网域
	 */
	public String getNetDomainId(String indexCode, int serviceType, String ip) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> s : SwsServer.getStore().findServices("ip", ip)) {
			if (String.valueOf(serviceType).equals(s.get("type"))) {
				rows.add(s);
			}
		}
		return TableXml.rows(rows);
	}

	/**
	 * 网域 netDomainId 中某类服务的节点(ip, ws_port, context_path)
	 */
	public String getServiceByType(String indexCode, int serviceType, String serviceName, long netDomainId) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> s : SwsServer.getStore().findServices("type", String.valueOf(serviceType))) {
			if (String.valueOf(netDomainId).equals(s.get("net_zone_id"))) {
				rows.add(s);
			}
		}
		return TableXml.rows(rows);
	}
}
