/*
 * Converts objects to and from XML strings with one JAXBContext built from the given root classes.
 * Every JAXB failure, including building the context, is rethrown as CacheException.
 */
package com.gk.sws.cache.core.tools;

import com.gk.sws.cache.core.exception.CacheException;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * 使用JAXB实现缓存对象与XML的相互转换
 */
public class JaxbBinder {

	private JAXBContext jaxbContext;

	/**
	 * @param types 所有需要序列化的Root对象的类型
	 */
	public JaxbBinder(Class<?>... types) {
		try {
			jaxbContext = JAXBContext.newInstance(types);
		} catch (JAXBException e) {
			throw new CacheException(e);
		}
	}

	/**
	 * 对象转换为XML
	 */
	public String toXml(Object root) {
		try {
			StringWriter writer = new StringWriter();
			// A new marshaller or unmarshaller is created per call because JAXB marshallers are
			// not thread-safe, while the shared context is.
			jaxbContext.createMarshaller().marshal(root, writer);
			return writer.toString();
		} catch (JAXBException e) {
			throw new CacheException(e);
		}
	}

	/**
	 * XML转换为对象
	 */
	public Object fromXml(String xml) {
		try {
			return jaxbContext.createUnmarshaller().unmarshal(new StringReader(xml));
		} catch (JAXBException e) {
			throw new CacheException(e);
		}
	}

}
