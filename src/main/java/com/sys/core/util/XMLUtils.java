package com.sys.core.util;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 类名:  XMLUtils
 * 描述:  dom4j 的XML工具
 */
public class XMLUtils {

	protected static final Logger log = LoggerFactory.getLogger(XMLUtils.class);

	/**
	 * 把XML字符串解析为文档
	 * @param xml
	 * @return
	 * @throws DocumentException 不是合法的XML时
	 */
	public static Document convertStringToXml(String xml) throws DocumentException {
		return DocumentHelper.parseText(xml);
	}

	/**
	 * 从输入流读取XML文档
	 * @param in
	 * @return 无法解析时返回null
	 */
	public static Document getXmlDocment(InputStream in) {
		try {
			return new SAXReader().read(in);
		} catch (DocumentException e) {
			log.error("read xml document error", e);
			return null;
		}
	}

	/**
	 * 从文件读取XML文档
	 * @param file
	 * @return 无法解析时返回null
	 */
	public static Document getXmlDocment(File file) {
		try {
			return new SAXReader().read(file);
		} catch (DocumentException e) {
			log.error("read xml document error, file:" + file, e);
			return null;
		}
	}

	/**
	 * 按XPath取元素
	 * @param doc
	 * @param xpath
	 * @return Element的列表
	 */
	public static List getElementsByXPath(Document doc, String xpath) {
		return doc.selectNodes(xpath);
	}
}
