/*
 * Parses an XML reply string into a WsResponse. The attributes of the first /table/head/result
 * element become the head, and each /table/rows/row element's attributes pass through the caller's
 * converter to form the rows. It returns null for empty input, a missing head or unparsable XML,
 * and a head-only response when there are no rows.
 */
package com.gk.sys.ws.util;

import com.sys.core.util.CollectionUtils;
import com.sys.core.util.StringUtils;
import com.sys.core.util.XMLUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WsResponseUtils {
	private final static Logger LOG = LoggerFactory
			.getLogger(WsResponseUtils.class);

	/**
	 * 将返回的字符串转换为WsResponse对象
	 * 
	 * @param xml
	 *            返回的字符串
	 * @param converter
	 *            responseconverter
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> WsResponse<T> convertResponse(String xml,
			IWsResponseConverter<T> converter) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("response is :{}", xml);
		}
		// Empty input yields null, not an empty response.
		if (StringUtils.isEmpty(xml)) {
			LOG.warn("the xml is empty.");
			return null;
		}
		WsResponse<T> response = new WsResponse<T>();

		try {
			// 将返回字符串转换为xml对象
			Document doc = XMLUtils.convertStringToXml(xml);

			/*
			 * 处理头部信息
			 */
			List<Element> els = XMLUtils.getElementsByXPath(doc,
					"/table/head/result");
			// Without a head element no response is built at all; for example, a document holding
			// only /table/rows/row returns null even though rows exist.
			if (CollectionUtils.isEmpty(els)) {
				LOG.debug("the element /table/head/result is not exist.");
				return null;
			}

			WsResponseHead head = new WsResponseHead();
			// Only the first matching result element is read; any further ones are ignored.
			for (Attribute attr : (List<Attribute>) els.get(0).attributes()) {
				head.setAttribute(attr.getName(), attr.getValue());
			}

			// 将头部数据添加到结果对象中
			response.setHead(head);

			/*
			 * 检索行信息
			 */
			List<Element> rows = XMLUtils.getElementsByXPath(doc,
					"/table/rows/row");
			// Missing rows are not an error: the head-only response is returned with an empty row
			// list.
			if (CollectionUtils.isEmpty(rows)) {
				LOG.debug("the element /table/rows/row is not exist.");
				return response;
			}

			// 将/table/rows/row转换为WsResponse
			for (Element e : rows) {
				// A new map for each row keeps one row's attributes out of the next row's map.
				Map<String, String> attributes = new HashMap<String, String>();
				for (Attribute attr : (List<Attribute>) e.attributes()) {
					attributes.put(attr.getName(), attr.getValue());
				}
				// 数据转换
				T convertObj = converter.convert(attributes);
				// Rows the converter maps to null are dropped, so the row count can be smaller
				// than the number of row elements.
				if (convertObj != null) {
					response.addRow(convertObj);
				}
			}
		} catch (DocumentException e) {
			LOG.warn("the format of xml is wrong.", e);
			// A parse failure discards the partly filled response and returns null, as the other
			// failure cases do.
			response = null;
		}

		return response;
	}
}
