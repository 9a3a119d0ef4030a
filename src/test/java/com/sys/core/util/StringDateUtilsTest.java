/*
 * Checks the StringUtils split and join rules, and the strict date parsing of DateFormatUtils and
 * DateUtils that callers rely on.
 */
package com.sys.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.sys.core.util.exception.DateFormatErrorException;

import org.junit.Test;

/**
 * StringUtils 与 DateFormatUtils 中各处调用所依赖的规则
 */
public class StringDateUtilsTest {

	@Test
	public void splitAndJoin() {
		// 分隔符是字符集合, 空的片段丢弃
		assertArrayEquals(new String[] { "a", "b", "c" }, StringUtils.split(",a,,b;c", ",;"));
		// 不带分隔符的拼接, 字符串与数字混合 (FTPGkClient 的日志)
		assertEquals("FTP:127.0.0.1:21连接...", StringUtils.join("FTP:", "127.0.0.1", ":", 21, "连接..."));
		// When a separator is given, it goes only between elements.
		assertEquals("a','b", StringUtils.join(new Object[] { "a", "b" }, "','"));
	}

	@Test
	public void toDateIsStrict() throws Exception {
		String time = "2015-01-31 23:59:58";
		assertEquals(time, DateFormatUtils.defaultFormat(DateFormatUtils.toDate(time)));
		assertEquals(time, DateFormatUtils.defaultFormat(DateFormatUtils.toCalendar(time)));
		// Each of these must throw: an impossible day is not rolled into the next month, trailing
		// text and other separators are refused, and so is empty input.
		for (String bad : new String[] { "2015-02-30 00:00:00", "2015-01-01 00:00:00 x", "2015/01/01", "" }) {
			try {
				DateFormatUtils.toDate(bad);
				fail("parsed " + bad);
			} catch (DateFormatErrorException e) {
				// 期望的异常
			}
		}
		// An impossible month gives false rather than an exception.
		assertFalse(DateUtils.validate("2015-13-01", "yyyy-MM-dd"));
	}
}
