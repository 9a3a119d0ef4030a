/*
 * Parses the table-shaped XML replies of web services: the first /table/head/result element's
 * attributes give the result code and message, and each /table/rows/row element's attributes
 * become one map that an IWsResponseConverter turns into a row object. getResultCode works on an
 * already parsed Document and returns only the code, while convertResponse parses the string
 * itself and fills a WsResponse with the head and the rows.
 */
package com.gk.sys.sws.core.ws.response;

import com.gk.sys.sws.core.exception.ResultCode;
import com.gk.sys.sws.core.utils.convertor.xmltable.Head;
import com.gk.sys.ws.util.WsResponse;
import com.gk.sys.ws.util.WsResponseHead;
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

/**
 * 对webservice服务的响应对象进行处理.
 * 
 */
public class WsResponseUtils {
	
	private static final Logger LOG = LoggerFactory.getLogger(WsResponseUtils.class);

	/**
	 * 从接口返回的xml数据中获取结果码和结果信息的值,并构造成ResultCode对象.
	 * 
	 * @param doc
	 *            完成解析后的xml
	 * @return
	 */
	public static ResultCode getResultCode(Document doc) {

		try {
			@SuppressWarnings("unchecked")
			List<Element> els = (List<Element>) XMLUtils.getElementsByXPath(doc, "/table/head/result");

			if (CollectionUtils.isEmpty(els)) {
				LOG.warn("the element /table/head/result is not exist.");
				return null;
			}

			Head head = new Head();

			// Only the first result element is read; its attributes are copied by name into Head,
			// which then supplies the code and the message.
			for (Object o : els.get(0).attributes()) {
				Attribute attr = (Attribute) o;
				head.setAttribute(attr.getName(), attr.getValue());
			}

			// The code is trimmed before parsing, so an attribute value " 0 " yields code 0; a
			// non-numeric or absent value throws and ends in the catch below.
			return new ResultCode(Integer.parseInt(head.getResultCode().trim()), head.getMessage());

		}catch (Exception e) {
			LOG.warn("the format of xml is wrong.", e);
			// Any failure here, including a bad number, is reported as code -1 with message
			// "error", while null is kept for a missing result element.
			return new ResultCode(-1, "error");
		}

	}

	/**
	 * 按照xml表的格式,将xml数据转换成指定的对象,并放在WsResponse的dataList中.
	 * 
	 * @param xml
	 *            xml数据.
	 * @return 指定的对象的集合.
	 */
	public static WsResponse convertResponse(String xml, IWsResponseConverter converter) {

		if (StringUtils.isEmpty(xml)) {
			LOG.warn("the xml is empty.");
			return null;
		}

		WsResponse response = new WsResponse();

		try {
			Document doc = XMLUtils.convertStringToXml(xml);

			@SuppressWarnings("unchecked")
			List<Element> els = (List<Element>) XMLUtils.getElementsByXPath(doc, "/table/head/result");

			if (CollectionUtils.isEmpty(els)) {
				LOG.warn("the element /table/head/result is not exist.");
				return null;
			}

			WsResponseHead head = new WsResponseHead();

			for (Object o : els.get(0).attributes()) {
				Attribute attr = (Attribute) o;
				head.setAttribute(attr.getName(), attr.getValue());
			}
			response.setHead(head);

			@SuppressWarnings("unchecked")
			List<Element> rows = (List<Element>) XMLUtils.getElementsByXPath(doc, "/table/rows/row");

			// A reply with a head but no rows still counts: the caller gets the head and no rows.
			if (CollectionUtils.isEmpty(rows)) {
				LOG.warn("the element /table/rows/row is not exist.");
				return response;
			}

			for (Element e : rows) {

				Map<String, String> attributes = new HashMap<String, String>();

				for (Object o : e.attributes()) {
					Attribute attr = (Attribute) o;
					attributes.put(attr.getName(), attr.getValue());
				}

				// Rows are added in document order; an exception thrown by the converter is not
				// caught here and reaches the caller.
				response.addRow(converter.convert(attributes));
			}
			
		} catch (DocumentException e) {
			// Only a parse failure is caught; together with empty input and a missing head, a null
			// return means no usable head was found.
			LOG.warn("the format of xml is wrong.", e);
			return null;
		}

		return response;
	}
}
