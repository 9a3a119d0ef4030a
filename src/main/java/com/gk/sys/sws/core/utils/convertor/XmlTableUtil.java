/*
 * Builds and reads the platform's table XML message: a head with one result element carrying the
 * result code, the message and a size or id, followed by rows whose attributes hold each record's
 * fields. The convertToXml overloads wrap their input and funnel into the five-argument form. That
 * form writes the head, then turns each element into a row through convertMapToRow for maps or
 * objToRowXml for beans, with values passed through convertObjToStr and toXml escaping. The
 * reading methods parse a string with XMLUtils to extract row attributes, the head or the result
 * code, or to merge the rows of two messages. All methods are static and share no state beyond the
 * logger.
 */
package com.gk.sys.sws.core.utils.convertor;

import com.gk.sys.sws.core.exception.ResultCode;
import com.gk.sys.sws.core.exception.ResultCodeBuilder;
import com.gk.sys.sws.core.utils.convertor.xmltable.Head;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.DateFormatUtils;
import com.sys.core.util.XMLUtils;
import com.sys.core.util.bean.Page;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 平台的xml报文规范的包装的工具类
 * 
 * <pre>
 *  平台的xml报文规范
 *  &lt;?xml version="1.0" encoding="UTF-8" ?&gt;
 *  &lt;table&gt;
 *      &lt;head&gt;
 *          &lt;result type="user_list" result_code="0" message="成功" size="4989" /&gt;
 *      &lt;/head&gt;
 *      &lt;rows&gt;
 *          &lt;row id="1" /&gt;
 *      &lt;/rows&gt;
 *  &lt;/table&gt;
 * </pre>
 * 
 */
public class XmlTableUtil {
	private static final Logger log = LoggerFactory.getLogger(XmlTableUtil.class);
	/**
	 * Fragments are concatenated by hand rather than built through a DOM, so the order of appends
	 * decides the element nesting.
	 */
	public static final String XML_DOC_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
	public static final String XML_TABLE_START = "<table>";
	public static final String XML_TABLE_END = "</table>";
	public static final String XML_HEAD_START = "<head>";
	public static final String XML_HEAD_END = "</head>";
	public static final String XML_RESULT_START = "<result";
	public static final String XML_ROWS_START = "<rows>";
	public static final String XML_ROWS_END = "</rows>";
	public static final String XML_ROW_START = "<row ";
	public static final String XML_END = " />";

	/**
	 * Uses the result code built from 0, no type and no extra head attributes; each map becomes
	 * one row.
	 */
	public static String convertToXml(List<? extends Map> list) {
		return convertToXml(null, ResultCodeBuilder.getResultCode(0), null, list, null);
	}
	
	public static String convertToXml(String xmlType, List<? extends Map> list) {
		return convertToXml(xmlType, ResultCodeBuilder.getResultCode(0), null, list, null);
	}

	/**
	 * A single map becomes a one-row message; a null map gives size="0" and an empty rows element.
	 */
	public static String convertToXml(Map listOrderMap) {
		return convertToXml(null, listOrderMap);
	}
	
	public static String convertToXml(String xmlType, Map listOrderMap) {
		List<Map> list = new ArrayList<Map>();
		if(listOrderMap != null) {
			list.add(listOrderMap);
		}
		return convertToXml(xmlType,ResultCodeBuilder.getResultCode(0), null, list, null);
	}
	
	/**
	 * Produces a head-only message with result_code and message attributes and an empty rows
	 * element.
	 */
	public static String convertToXml(ResultCode resultCode) {
		return convertToXml(null,resultCode, null, null, null);
	}

    /**
     * The id is written as an id attribute on the result element instead of a size.
     */
    public static String convertToXml(ResultCode resultCode, Long resultId) {
        return convertToXml(null, resultCode, resultId, null, null);
    }

    /**
     * Paging figures become extra result attributes next to result_code; because they sit in a
     * HashMap, their order in the output is not fixed.
     */
    public static String convertToXml(String xmlType, Page page) {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("page_no", page.getPageNo());
        args.put("page_size", page.getPageSize());
        args.put("total", page.getTotal());
        return convertToXml(xmlType, ResultCodeBuilder.getResultCode(0), null, page.getResult(), args);
    }

    /**
     * <table>
     * <head>
     * <result type="user_list" result_code="0" message="成功" size="4989" />
     * </head>
     * <rows>
     * <row id="1" />
     * </rows>
     * </table>
     */
    public static String convertToXml(String xmlType, ResultCode resultCode,
            Long resultId, List list, Map<String, Object> args) {
        // The buffer is presized at 100 characters per row plus one for the head, so 4 rows
        // reserve 500 characters; longer output just grows the builder.
        int size = 1;
        if (list != null) {
            size = list.size() + 1;
        }
        StringBuilder sb = new StringBuilder(size * 100);
        sb.append(XML_DOC_HEADER);
        sb.append(XML_TABLE_START);
        sb.append("\n");
        // Without a result code the head element is left out entirely and the message starts
        // directly with rows.
        if (resultCode != null) {
            sb.append(XML_HEAD_START).append("\n");
            sb.append(XML_RESULT_START);
            if (StringUtils.isNotBlank(xmlType)) {
                sb.append(" type=\"" + xmlType + "\"");
            }
            // Extra attributes are written before result_code, in the map's iteration order.
            if (args != null) {
                for (Map.Entry<String, Object> en : args.entrySet()) {
                    sb.append(" " + en.getKey() + "=\"" + en.getValue() + "\"");
                }
            }
            // A non-null list wins over resultId: the head then carries size, which is the list
            // length, and the id is not written.
            if (list != null) {
                sb.append(" result_code=\"")
                        .append(resultCode.getCode())
                        .append("\" message=\"")
                        .append(toXml(resultCode.getMessage()))
                        .append("\"")
                        .append(" size=\"")
                        .append(list.size())
                        .append("\"");
            } else if (resultId != null) {
                // Reached only when there is no list, so the id attribute stands in for size.
                sb.append(" result_code=\"")
                        .append(resultCode.getCode())
                        .append("\" message=\"")
                        .append(toXml(resultCode.getMessage()))
                        .append("\"")
                        .append(" id=\"")
                        .append(resultId)
                        .append("\"");
            } else {
                // Neither list nor id: only the code and the escaped message are written.
                sb.append(" result_code=\"").append(resultCode.getCode())
                        .append("\" message=\"")
                        .append(toXml(resultCode.getMessage())).append("\"");
            }
            sb.append(XML_END).append("\n");
            sb.append(XML_HEAD_END).append("\n");
        }
        sb.append(XML_ROWS_START).append("\n");
        if (list != null && list.size() > 0) {
            StringBuffer rowsSb = new StringBuffer("");
            for (int i = 0; i < list.size(); i++) {
                Object obj = (Object) list.get(i);
                StringBuffer rowSb = new StringBuffer();
                // Rows may mix maps and beans; maps also get a tag attribute from xmlType, beans
                // do not.
                if (obj instanceof Map) {
                    rowSb.append(convertMapToRow(xmlType, (Map) obj));
                } else {
                    rowSb.append(objToRowXml(obj));
                }
                rowsSb.append(rowSb);
            }
            sb.append(rowsSb);
        }
        sb.append(XML_ROWS_END).append("\n");
        sb.append(XML_TABLE_END);

        return sb.toString();
    }

	/**
	 * Keys are lowercased, so "UserId" and "userid" both become userid and would repeat the
	 * attribute; null values are written as the literal text null.
	 */
	private static StringBuffer convertMapToRow(String xmlType, Map map) { 
		Set<String> keyList = map.keySet();// 得到全部的key
		String key;
		Object obj;
		StringBuffer rowSb = new StringBuffer();
		rowSb.append(XML_ROW_START);  
        for(Iterator<String> iterator = keyList.iterator();iterator.hasNext();) {
            key = (String)iterator.next();
            obj = map.get(key);
            rowSb.append(key.toLowerCase()).append("=\"").append(obj != null ? toXml(convertObjToStr(obj)) : "null").append("\" ");
		}  
        // The tag attribute lets rows of different types in one message be told apart by xmlType.
        if(StringUtils.isNotBlank(xmlType)) {
        	rowSb.append("tag").append("=\"").append(xmlType).append("\" ");
        }
        rowSb.append(XML_END);
        rowSb.append("\n");
		return rowSb;
	}
	

	/**
	 * Passing an empty type means no tag attribute is added.
	 */
	public static String convertMapToRow(Map map) { 
		StringBuffer rowSb = convertMapToRow("",map);
		return rowSb.toString();
	}
	
	
	/**
	 * Unlike convertMapToRow, keys keep their original case and no tag is written.
	 */
	public static String convertMapToRowString(Map map) { 
		Set<String> keyList = map.keySet();// 得到全部的key  
		String key;
		Object obj;
		StringBuffer rowSb = new StringBuffer();
		rowSb.append(XML_ROW_START);  
        for(Iterator <String> iterator = keyList.iterator();iterator.hasNext();) {
            key = (String)iterator.next();
            obj = map.get(key);
            rowSb.append(key).append("=\"").append(obj != null ? toXml(convertObjToStr(obj)) : "null").append("\" ");
		}  
        rowSb.append(XML_END);
        rowSb.append("\n");
		return rowSb.toString();
	}
	
	/**
     * <table>
     * <head>
     * <result type="user_list" result_code="0" message="成功" size="4989" />
     * </head>
     * <rows>
     * <row id="1" />
     * </rows>
     * </table>
     */
    public static <T> String convertToXml(String xmlType, ResultCode resultCode, List<T> list) {
        // Unlike the five-argument form, every element goes through bean introspection, and when
        // the list is null the result element carries only the type, with no code or message.
        int size = 1;
        if (list != null) {
            size = list.size() + 1;
        }
        StringBuilder sb = new StringBuilder(size * 100);
        sb.append(XML_DOC_HEADER);
        sb.append(XML_TABLE_START);
        sb.append("\n");
        if(resultCode != null){
            sb.append(XML_HEAD_START).append("\n");
            sb.append(XML_RESULT_START);
            if(StringUtils.isNotBlank(xmlType)){
                sb.append(" type=\""+xmlType+"\"");
            }
            if(list != null){
                sb.append(" result_code=\"")
                .append(resultCode.getCode())
                .append("\" message=\"")
                .append(toXml(resultCode.getMessage()))
                .append("\"")
                .append(" size=\"")
                .append(list.size())
                .append("\"");
            }
            sb.append(XML_END).append("\n");
            sb.append(XML_HEAD_END).append("\n");
        }
        sb.append(XML_ROWS_START).append("\n");
        if (list != null && list.size() > 0){
            StringBuffer rowsSb = new StringBuffer("");
            for(int i=0;i<list.size();i++){
                String rowXml = objToRowXml(list.get(i));
                rowsSb.append(rowXml);
            }
            sb.append(rowsSb);
        }
        sb.append(XML_ROWS_END).append("\n");
        sb.append(XML_TABLE_END);
        
        return sb.toString();
    }
	
	/**
	 * Writes one attribute per readable bean property, excluding getClass because introspection
	 * stops at Object.
	 */
	public static String objToRowXml(Object dto) {

		StringBuilder xmlBuilder = new StringBuilder();
		xmlBuilder.append(XML_ROW_START);

		PropertyDescriptor[] props = null;
		try {
			// If introspection fails, the error is logged and the row is emitted with no
			// attributes.
			props = Introspector.getBeanInfo(dto.getClass(), Object.class)
					.getPropertyDescriptors();
		} catch (IntrospectionException e) {
			log.error("XmlTableUtil objToRowXml IntrospectionException:", e);
		}
		if (null != props) {
			for (int i = 0; i < props.length; i++) {
				String name = props[i].getName();
				// Properties whose getter returns null are skipped, so this default is never
				// written.
				String value = "null";
				try {
					Method m = props[i].getReadMethod();
					if (null != m) {
						Object obj = m.invoke(dto);
						if (obj != null) {
							// Only these wrapper types, String and Date are written; other
							// property types, such as BigDecimal or nested objects, are left out
							// of the row.
							if (obj instanceof String || obj instanceof Integer
									|| obj instanceof Short
									|| obj instanceof Long
									|| obj instanceof Boolean
									|| obj instanceof Double
									|| obj instanceof Byte
									|| obj instanceof Character
									|| obj instanceof Float
									|| obj instanceof Date) {
								if(obj instanceof String){
									value = toXml(convertObjToStr(obj));//添加string型的转义处理
								} else {
									value = toXml(convertObjToStr(obj));
								}
								if(StringUtils.isNotBlank(name)){
									xmlBuilder.append(name);
									xmlBuilder.append("=\"");
									xmlBuilder.append(value);
									xmlBuilder.append("\" ");
								}
							}
						}
					}
				} catch (Exception e) {
					// A failing getter is logged and only that property is skipped; the rest of
					// the row is still built.
					log.error("XmlTableUtil objToRowXml error:", e);
				}
			}
		}
		xmlBuilder.append(XML_END);
		xmlBuilder.append("\n");
		return xmlBuilder.toString();
	}

	/**
	 * 将对象转为数据库所需的String格式，如果不是支持的类型,则为空字符串
	 * 
	 * @param obj
	 * @return
	 */
	public static String convertObjToStr(Object obj) {
		// Dates become text such as 2020-01-05 13:04:09; supported wrappers and BigDecimal use
		// toString; anything else becomes an empty string.
		if (obj instanceof Date) {
			return DateFormatUtils.format((Date) obj, "yyyy-MM-dd HH:mm:ss");
		} else if (obj instanceof String || obj instanceof Integer
				|| obj instanceof Short || obj instanceof Boolean
				|| obj instanceof Long || obj instanceof Byte
				|| obj instanceof Character
				|| obj instanceof Double
				|| obj instanceof Float
				|| obj instanceof BigDecimal) {
			return obj.toString();
		}
		return "";
	}
	
	/**
	 * Escapes the five XML-special characters so values can sit inside double-quoted attributes.
	 */
	private static String toXml(String str) {
		char[] cs = str.toCharArray();
		StringBuilder sb = new StringBuilder(str.length()*4);
		for(char c : cs) {
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '\"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				case '&': sb.append("&amp;"); break;
				default:sb.append(c);
			}
		}
		// Each escape adds length, so equal lengths mean nothing was replaced and the original
		// string is returned; "a<b" grows from 3 to 6 characters and the new text is returned.
		if(sb.length() == str.length()) {
			return str;
		}
		return sb.toString();
	}
	

	/**
	 * Reads every row under /table/rows into a map of attribute name to string value, keeping the
	 * original attribute names; the head is ignored.
	 */
	public static List<Map<String, Object>> convertXmlToListMap(String xmlString) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		try {
			Document doc = XMLUtils.convertStringToXml(xmlString);
			@SuppressWarnings("unchecked")
			List<Element> rows = XMLUtils.getElementsByXPath(doc, "/table/rows/row");
			for (Element row : rows) {
				Map<String, Object> map = new HashMap<String, Object>();
				for(Object o : row.attributes()) {
					Attribute attr = (Attribute) o;
					map.put(attr.getName(), attr.getValue());
				}
				result.add(map);
			}
		} catch (DocumentException e) {
			// Parsing is the first step, so a parse failure returns an empty list.
			log.error("XmlTableUtil convertXmlToListMap DocumentException:", e);
			return result;
		}
		return result;
	}

	/**
	 * Copies every attribute of the first /table/head/result element into a Head; any failure is
	 * logged and an empty Head is returned.
	 */
	@SuppressWarnings("unchecked")
	public static Head getResultHead(String xmlString) {
		Head head = new Head();
		try {
			Document doc = XMLUtils.convertStringToXml(xmlString);
			List<Element> els = XMLUtils.getElementsByXPath(doc, "/table/head/result");
			if (CollectionUtils.isEmpty(els)) {
				log.warn("the element /table/head/result is not exist.");
			}
			for(Object o : els.get(0).attributes()) {
				Attribute attr = (Attribute) o;
				head.setAttribute(attr.getName(), attr.getValue());
			}
		} catch (Exception e) {
			log.error("XmlTableUtil getResultHead Exception", e);
		}
		return head;
	}
	
	/**
	 * The result_code text is trimmed and parsed as an int; any failure, including a missing or
	 * non-numeric code, gives code -1 with message error.
	 */
	public static ResultCode getResultCode(String xmlString) {
		try {
			Head head = getResultHead(xmlString);
			return new ResultCode(Integer.parseInt(head.getResultCode().trim()), head.getMessage());
		} catch (Exception e) {
			log.error("XmlTableUtil getResultCode Exception", e);
		}
		return new ResultCode(-1, "error");
	}
	
	/**
	 * Appends the rows of the second message to the first message's rows and returns the first
	 * document; a blank input returns the other string unchanged.
	 */
	@SuppressWarnings("unchecked")
	public static String  mergeXmlRow(String xmlString1, String xmlString2) {
		try {
			if(StringUtils.isBlank(xmlString1)) {
				return xmlString2;
			}
			if(StringUtils.isBlank(xmlString2)) {
				return xmlString1;
			}
			Document doc1 = XMLUtils.convertStringToXml(xmlString1);
			Document doc2 = XMLUtils.convertStringToXml(xmlString2);
			// The first message must already contain /table/rows, because rows are added under
			// that node.
			Element parentNode = (Element) doc1.selectNodes("/table/rows").get(0);
			List<Element> selectNodes = doc2.selectNodes("/table/rows/row");
			// The size attribute is raised by the number of added rows, so size 3 plus 2 rows
			// gives 5; with no rows to add, the first document is returned re-serialized and
			// unchanged.
			if(CollectionUtils.isNotEmpty(selectNodes)) {
				//更新size大小
				int size = Integer.parseInt(((Element)doc1.selectNodes("/table/head/result").get(0)).attribute("size").getValue());
				((Element)doc1.selectNodes("/table/head/result").get(0)).addAttribute("size", (size + selectNodes.size())+"");
				//依次加入到table/rows中
				for(Element element : selectNodes){
					// Each row is cloned because a dom4j element that still belongs to the second
					// document cannot be added to another parent.
					parentNode.add((Element)element.clone());
				}
			}
			return doc1.asXML();
		} catch (DocumentException e) {
			// When either string fails to parse, an empty string is returned instead of either
			// input.
			log.error("ServiceManServiceImpl mergeXmlRow DocumentException:", e);
			return "";
		}
	}
	
}
