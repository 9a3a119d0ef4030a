package com.gk.sys.sws.ws;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * SWS平台替身(stand-in)的应答报文：
 * &lt;table&gt;&lt;head&gt;&lt;result result_code=".." message=".." [其它头属性]/&gt;&lt;/head&gt;&lt;rows&gt;&lt;row 字段=".."/&gt;...&lt;/rows&gt;&lt;/table&gt;
 */
final class TableXml {

	/** 成功 */
	static final String SUCCESS = "0";
	/** 参数错误 */
	static final String PARAM_ERROR = "2";
	/** 不支持的资源类型 */
	static final String RESOURCE_TYPE_ERROR = "3";
	/** 服务内部错误 */
	static final String SERVER_ERROR = "-1";

	private TableXml() {
	}

	static String ok() {
		return reply(SUCCESS, "", null, null);
	}

	static String rows(List<Map<String, String>> rows) {
		return reply(SUCCESS, "", null, rows);
	}

	static String error(String code, String message) {
		return reply(code, message, null, null);
	}

	static String reply(String code, String message, Map<String, String> headAttrs, List<Map<String, String>> rows) {
		if (rows == null) {
			rows = Collections.emptyList();
		}
		Document doc = DocumentHelper.createDocument();
		Element table = doc.addElement("table");
		Element result = table.addElement("head").addElement("result");
		result.addAttribute("result_code", code);
		result.addAttribute("message", message == null ? "" : message);
		result.addAttribute("size", String.valueOf(rows.size()));
		if (headAttrs != null) {
			for (Map.Entry<String, String> e : headAttrs.entrySet()) {
				result.addAttribute(e.getKey(), e.getValue());
			}
		}
		Element rowsEl = table.addElement("rows");
		for (Map<String, String> row : rows) {
			Element r = rowsEl.addElement("row");
			for (Map.Entry<String, String> e : row.entrySet()) {
				if (e.getValue() != null) {
					r.addAttribute(e.getKey(), e.getValue());
				}
			}
		}
		return doc.asXML();
	}
}
