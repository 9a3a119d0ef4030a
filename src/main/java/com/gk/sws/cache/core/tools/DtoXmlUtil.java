/*
 * Turns a JavaBean into one self-closing row element whose attributes hold its readable String,
 * Integer, Short, Boolean, Long and Byte property values, and builds a bean back from the first
 * row element of an XML string. Both directions find properties through bean introspection that
 * stops at Object, so the class property is left out. Reading back creates the bean from the class
 * named in a className attribute, so the XML must carry one.
 */
package com.gk.sws.cache.core.tools;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.tree.AbstractAttribute;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DtoXmlUtil {

	private static final Logger log = LoggerFactory.getLogger(DtoXmlUtil.class);

	/**
	 * Output opens with "<row " and ends with "/>", and each written attribute has a trailing
	 * space, so a bean with age 5 and name "a<b" yields age="5" and name="a&lt;b" inside <row
	 * .../>.
	 */
	private static final String xmlRowHead = "<row ";
	private static final String xmlRowEnd = "/>";
	private static final String xmlClassName = "className";

	public static String dtoToXml(Object dto) {

		StringBuilder xmlBuilder = new StringBuilder();

		xmlBuilder.append(xmlRowHead);

		PropertyDescriptor[] props = null;
		try {
			props = Introspector.getBeanInfo(dto.getClass(), Object.class).getPropertyDescriptors();
		} catch (IntrospectionException e) {
			e.printStackTrace();
			log.error("load beanInfo error:", e);
		}
		// If introspection fails, the error is logged and the result is just "<row />".
		if (props != null) {
			for (int i = 0; i < props.length; i++) {
				String name = props[i].getName();
				String value = null;

				try {
					value = objectToXml(props[i].getReadMethod().invoke(dto));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				// objectToXml returns a blank string for null values and for unsupported types,
				// and some String values are themselves blank, so those properties are left out
				// entirely rather than written empty.
				if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(value)) {
					xmlBuilder.append(name);
					xmlBuilder.append("=\"");
					xmlBuilder.append(StringEscapeUtils.escapeXml(value));
					xmlBuilder.append("\" ");
				}
			}
		}
		xmlBuilder.append(xmlRowEnd);
		return xmlBuilder.toString();
	}

	/**
	 * Returns a String unchanged or the toString of the five supported wrapper types; anything
	 * else, including null, Double or Date, yields the empty string.
	 */
	public static String objectToXml(Object object) {
		String xmlBuilder = "";

		if (object != null) {
			if (object instanceof String) {
				xmlBuilder = (String) object;
			} else if (object instanceof Integer || object instanceof Short || object instanceof Boolean
					|| object instanceof Long || object instanceof Byte) {
				xmlBuilder = object.toString();
			}
		}
		return xmlBuilder;
	}

	public static Object xmlToDto(String xml) throws Exception {
		
		// Blank input yields null, as does XML with no row element or no className attribute.
		if(StringUtils.isBlank(xml))return null;
		StringReader stringReader = new StringReader(xml.toString());
		SAXReader saxReader = new SAXReader();
		// 禁止DTD，防止外部实体注入
		saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

		Document document = saxReader.read(stringReader);
		Object object = null;
		if(document==null)return object;
		// The path matches row elements at any depth; only the first in document order is read.
		List<?> rowNodes = document.selectNodes("//row");
		if (rowNodes == null || rowNodes.size() <= 0) {
			return object;
		}

		Element rowData = (Element) rowNodes.get(0);

		List<?> attrs = rowData.attributes();

		for (int i = 0; i < attrs.size(); i++) {
			AbstractAttribute attr = (AbstractAttribute) attrs.get(i);
			if (attr.getName().equals(xmlClassName)) {
				// The class needs an accessible no-argument constructor; lookup or creation
				// failures propagate to the caller.
				object = Class.forName(attr.getValue()).newInstance();
				break;
			}
		}
		if (object != null) {
			PropertyDescriptor[] props = null;
			props = Introspector.getBeanInfo(object.getClass(), Object.class).getPropertyDescriptors();
			if (props == null) {
				return object;
			}
			for (int i = 0; i < props.length; i++) {

				// Each property is matched against every attribute by exact name; properties
				// without a setter, or of types not listed below, keep their constructor values.
				for (int j = 0; j < attrs.size(); j++) {

					AbstractAttribute attr = (AbstractAttribute) attrs.get(j);

					if (props[i].getName().equals(attr.getName())) {
						if (props[i].getWriteMethod() == null) {
							continue;
						}

						if (props[i].getPropertyType().getName().equals("java.lang.String")) {
							props[i].getWriteMethod().invoke(object, attr.getValue());
						} else if (props[i].getPropertyType().getName().equals("java.lang.Integer") || props[i].getPropertyType().getName().equals("int")) {
							// A value that does not parse, such as "abc" for an int, throws
							// NumberFormatException out of this method.
							props[i].getWriteMethod().invoke(object, Integer.parseInt(attr.getValue()));
						} else if (props[i].getPropertyType().getName().equals("java.lang.Short") || props[i].getPropertyType().getName().equals("short")) {
							props[i].getWriteMethod().invoke(object, Short.parseShort(attr.getValue()));
						} else if (props[i].getPropertyType().getName().equals("java.lang.Boolean") || props[i].getPropertyType().getName().equals("boolean")) {
							// Any value other than "true", ignoring case, sets false.
							props[i].getWriteMethod().invoke(object, Boolean.parseBoolean(attr.getValue()));
						} else if (props[i].getPropertyType().getName().equals("java.lang.Long") || props[i].getPropertyType().getName().equals("long")) {
							props[i].getWriteMethod().invoke(object, Long.parseLong(attr.getValue()));
						} else if (props[i].getPropertyType().getName().equals("java.lang.Byte") || props[i].getPropertyType().getName().equals("byte")) {
							props[i].getWriteMethod().invoke(object, Byte.parseByte(attr.getValue()));
						}
						// Stops at the first attribute with the property's name.
						break;
					}
				}
			}

		}
		return object;

	}

	public static void main(String[] args) {

	}

}
