/*
 * Checks result codes loaded from property files, including argument filling. It turns a list of
 * maps and a page of entities into the platform's table xml and reads them back through
 * XmlTableUtil and two WsResponseUtils classes. It checks head attributes, value escaping and
 * formatting, and row merging.
 */
package com.gk.sys.sws.core.utils.convertor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.gk.essh.extend.entity.Constant;
import com.gk.sys.sws.core.exception.ResultCode;
import com.gk.sys.sws.core.exception.ResultCodeBuilder;
import com.gk.sys.sws.core.utils.convertor.xmltable.Head;
import com.gk.sys.ws.util.IWsResponseConverter;
import com.gk.sys.ws.util.WsResponse;
import com.gk.sys.ws.util.WsResponseUtils;
import com.sys.core.util.XMLUtils;
import com.sys.core.util.bean.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * 结果码与平台 xml 表报文: 列表、分页转为报文, 再由两个 WsResponseUtils 读回
 */
public class XmlTableUtilTest {

	@Test
	public void resultCodesFromFileWithArgumentsFilled() {
		// Code 0 has a non-empty message in the default result codes.
		String success = ResultCodeBuilder.getResultCode(0).getMessage();
		assertFalse(success.isEmpty());
		// An undefined code gives an empty message rather than null or an exception.
		assertEquals("", ResultCodeBuilder.getResultCode(987654).getMessage());
		// 扩展结果码文件: 分节, 整数键, \\u 转义的值
		ResultCodeBuilder.setExtendResultCodeFile("sws-test-result-code.properties");
		// The arguments fill {0} and {1} in order, giving "essh" and 3.
		ResultCode rc = ResultCodeBuilder.getResultCode(new Object[] { "essh", 3 }, 90001);
		assertEquals(90001, rc.getCode());
		assertEquals("连接essh失败,重试3次", rc.getMessage());
		// Without arguments the placeholders stay in the message.
		assertEquals("连接{0}失败,重试{1}次", ResultCodeBuilder.getResultCode(90001).getMessage());
		// Loading the extension file leaves the message for code 0 as it was.
		assertEquals(success, ResultCodeBuilder.getResultCode(0).getMessage());
	}

	@Test
	public void listToTableXmlAndBack() {
		// LinkedHashMap keeps the columns in insertion order when they are written out.
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("I_ID", 7L);
		row.put("c_name", "a<b & \"c\"");
		Calendar cal = Calendar.getInstance();
		// clear() resets the milliseconds and other fields; month 0 is January, so this is
		// 2020-01-02 03:04:05.
		cal.clear();
		cal.set(2020, 0, 2, 3, 4, 5);
		row.put("c_time", cal.getTime());
		row.put("c_none", null);
		String xml = XmlTableUtil.convertToXml("user_list", Collections.singletonList(row));

		Head head = XmlTableUtil.getResultHead(xml);
		assertEquals("user_list", head.getAttribute("type"));
		assertEquals("1", head.getAttribute("size"));
		assertEquals(0, XmlTableUtil.getResultCode(xml).getCode());
		Map<String, Object> back = XmlTableUtil.convertXmlToListMap(xml).get(0);
		// The key I_ID comes back as lower-case i_id, and the Long 7 comes back as the string "7".
		assertEquals("7", back.get("i_id"));
		// Angle brackets, ampersand and quotes survive the round trip.
		assertEquals("a<b & \"c\"", back.get("c_name"));
		// The date is read back in yyyy-MM-dd HH:mm:ss form.
		assertEquals("2020-01-02 03:04:05", back.get("c_time"));
		// A null value comes back as the text "null", not as a missing key.
		assertEquals("null", back.get("c_none"));
		// Each row map also carries the table type under the key "tag".
		assertEquals("user_list", back.get("tag"));

		// Merging a document with itself doubles the rows, and the head size goes from 1 to 2.
		String merged = XmlTableUtil.mergeXmlRow(xml, xml);
		assertEquals("2", XmlTableUtil.getResultHead(merged).getAttribute("size"));
		assertEquals(2, XmlTableUtil.convertXmlToListMap(merged).size());
	}

	@Test
	public void pageOfEntitiesToTableXmlAndBackThroughBothResponseUtils() throws Exception {
		List<Constant> constants = new ArrayList<Constant>();
		for (String key : Arrays.asList("k1", "k2")) {
			Constant c = new Constant();
			c.setKey(key);
			c.setUsed(1);
			constants.add(c);
		}
		// new Page(3, 2, constants, 6) shows up in the head as page_no 3, page_size 2 and total 6.
		String xml = XmlTableUtil.convertToXml("constant", new Page(3, 2, constants, 6));
		Head head = XmlTableUtil.getResultHead(xml);
		assertEquals("3", head.getAttribute("page_no"));
		assertEquals("2", head.getAttribute("page_size"));
		assertEquals("6", head.getAttribute("total"));

		// The platform utility hands each row's attributes as a string map; used is read back as
		// "1".
		WsResponse<String> response = WsResponseUtils.convertResponse(xml, new IWsResponseConverter<String>() {
			public String convert(Map<String, String> attributes) {
				return attributes.get("key") + ":" + attributes.get("used");
			}
		});
		assertEquals("0", response.getResultCode());
		assertEquals(Arrays.asList("k1:1", "k2:1"), response.getRows());

		// The core module's WsResponseUtils also exposes the head, so the page total can be read
		// from it.
		WsResponse sws = com.gk.sys.sws.core.ws.response.WsResponseUtils.convertResponse(xml,
				new com.gk.sys.sws.core.ws.response.IWsResponseConverter() {
					public Object convert(Map<String, String> value) {
						return value.get("key");
					}
				});
		assertEquals("6", sws.getHead().getAttribute("total"));
		assertEquals(Arrays.asList("k1", "k2"), sws.getRows());
		// A failure result code is written to xml and parsed back; the code and a message with
		// angle brackets must survive.
		ResultCode failed = com.gk.sys.sws.core.ws.response.WsResponseUtils.getResultCode(
				XMLUtils.convertStringToXml(XmlTableUtil.convertToXml(new ResultCode(101, "db <down>"))));
		assertEquals(101, failed.getCode());
		assertEquals("db <down>", failed.getMessage());
	}
}
