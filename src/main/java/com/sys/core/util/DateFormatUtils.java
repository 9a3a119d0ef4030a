package com.sys.core.util;

import com.sys.core.util.exception.DateFormatErrorException;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * 类名:  DateFormatUtils
 * 描述:  扩展{@link org.apache.commons.lang.time.DateFormatUtils}, 默认格式为 yyyy-MM-dd HH:mm:ss
 */
public class DateFormatUtils extends org.apache.commons.lang.time.DateFormatUtils {

	/** 默认时间格式 */
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 按给定格式将字符串解析为时间(严格解析, 整个字符串都须符合格式)
	 * @param time
	 * @param pattern
	 * @return 不会返回null
	 * @throws DateFormatErrorException 字符串为空或不符合格式时
	 */
	public static Date toDate(String time, String pattern) throws DateFormatErrorException {
		if (time == null || pattern == null) {
			throw new DateFormatErrorException("time or pattern is null, time:" + time + ", pattern:" + pattern);
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(time, pos);
		if (date == null || pos.getIndex() != time.length()) {
			throw new DateFormatErrorException("time '" + time + "' does not match pattern '" + pattern + "'");
		}
		return date;
	}

	/**
	 * 按默认格式 yyyy-MM-dd HH:mm:ss 将字符串解析为时间
	 * @param time
	 * @return
	 * @throws DateFormatErrorException
	 */
	public static Date toDate(String time) throws DateFormatErrorException {
		return toDate(time, DEFAULT_PATTERN);
	}

	/**
	 * 按默认格式 yyyy-MM-dd HH:mm:ss 将字符串解析为日历
	 * @param time
	 * @return
	 * @throws DateFormatErrorException
	 */
	public static Calendar toCalendar(String time) throws DateFormatErrorException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(toDate(time));
		return calendar;
	}

	/**
	 * 按默认格式 yyyy-MM-dd HH:mm:ss 格式化时间
	 * @param date
	 * @return
	 */
	public static String defaultFormat(Date date) {
		return format(date, DEFAULT_PATTERN);
	}

	/**
	 * 按默认格式 yyyy-MM-dd HH:mm:ss 格式化日历
	 * @param calendar
	 * @return
	 */
	public static String defaultFormat(Calendar calendar) {
		return format(calendar, DEFAULT_PATTERN);
	}

	/**
	 * 按默认格式 yyyy-MM-dd HH:mm:ss 返回当前时间
	 * @return
	 */
	public static String getDefaultCurrentDate() {
		return getCurrentDateFormat(DEFAULT_PATTERN);
	}

	/**
	 * 按给定格式返回当前时间
	 * @param pattern
	 * @return
	 */
	public static String getCurrentDateFormat(String pattern) {
		return format(new Date(), pattern);
	}
}
