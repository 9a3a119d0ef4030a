package com.gk.sys.sws.ws;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SWS平台内部公共服务 services/ICommonService 的替身(stand-in)，由Axis2按普通Java类发布(命名空间 http://ws.sws.sys.gk.com)。
 * 只有本程序调用的操作：通知记录的保存、分页查询、删除、清理与待重发事件，按编码查用户详情(含所属组织)，按类型查服务地址。
 */
public class InnerCommonService {

	private static final Logger log = LoggerFactory.getLogger(InnerCommonService.class);

	/**
	 * 保存一条通知记录(表格报文中的一行)
	 */
	public String saveLogNotify(String notifyXml) {
		return saveLogNotifyList(notifyXml);
	}

	/**
	 * 保存多条通知记录(表格报文的每一行)
	 */
	public String saveLogNotifyList(String notifyXml) {
		List<Map<String, String>> rows;
		try {
			rows = SwsStore.parseRows(notifyXml);
		} catch (DocumentException e) {
			log.warn("bad notify xml:" + notifyXml, e);
			return TableXml.error(TableXml.PARAM_ERROR, "not a table xml");
		}
		if (rows.isEmpty()) {
			return TableXml.error(TableXml.PARAM_ERROR, "no notify row");
		}
		for (Map<String, String> row : rows) {
			SwsServer.getStore().addNotify(row);
		}
		return TableXml.ok();
	}

	/**
	 * 按数据类型与监听者(为空则不限)分页查询通知记录, 新的在前, pageNo 从1开始
	 */
	public String queryLogNotify(String dataType, String listener, int pageNo, int pageSize) {
		return TableXml.rows(SwsServer.getStore().queryNotify(dataType, listener, pageNo, pageSize));
	}

	/**
	 * 按ID删除通知记录
	 */
	public String deleteLogNotify(Long[] ids) {
		List<String> list = new ArrayList<String>();
		if (ids != null) {
			for (Long id : ids) {
				if (id != null) {
					list.add(String.valueOf(id));
				}
			}
		}
		SwsServer.getStore().deleteNotify(list);
		return TableXml.ok();
	}

	/**
	 * 删除 beforeDay 天以前的通知记录
	 */
	public String cleanLogNotify(int beforeDay) {
		try {
			SwsServer.getStore().cleanNotify(beforeDay);
		} catch (java.text.ParseException e) {
			return TableXml.error(TableXml.SERVER_ERROR, e.getMessage());
		}
		return TableXml.ok();
	}

	/**
	 * 待重发通知的事件(行属性 c_event)
	 */
	public String queryReSendNotify() {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String event : SwsServer.getStore().queryReSendEvents()) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("c_event", event);
			rows.add(row);
		}
		return TableXml.rows(rows);
	}

	/**
	 * 按编码查资源详情: 2000 用户, 行中另有所属组织的 orgName、orgInternalCode、domainId
	 */
	public String getResourceDetailByCodes(String indexCode, int resourceType, String[] codes) {
		if (resourceType != CommonService.RES_USER) {
			return TableXml.error(TableXml.RESOURCE_TYPE_ERROR, "unsupported resource type:" + resourceType);
		}
		SwsStore store = SwsServer.getStore();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (codes != null) {
			for (String code : codes) {
				Map<String, String> user = store.getUserByIndexCode(code);
				if (user == null) {
					continue;
				}
				Map<String, String> org = store.getOrg(user.get("orgId"));
				if (org != null) {
					user.put("orgName", org.get("orgName"));
					user.put("orgInternalCode", org.get("orgInternalCode"));
					user.put("domainId", org.get("domainId"));
				}
				rows.add(user);
			}
		}
		return TableXml.rows(rows);
	}

	/**
	 * 某类服务的全部节点(ip, ws_port, context_path)
	 */
	public String getServiceByServiceType(String selfIndexCode, String serviceType, String indexCode, long netZoneId) {
		if (SwsStore.isEmpty(serviceType)) {
			return TableXml.error(TableXml.PARAM_ERROR, "serviceType is empty");
		}
		return TableXml.rows(SwsServer.getStore().findServices("type", serviceType));
	}
}
