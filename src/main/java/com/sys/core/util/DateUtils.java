package com.sys.core.util;

import com.sys.core.util.exception.DateFormatErrorException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * 类名:  DateUtils
 * 描述:  扩展{@link org.apache.commons.lang.time.DateUtils}
 */
public class DateUtils extends org.apache.commons.lang.time.DateUtils {

	/**
	 * 校验时间字符串的格式 yyyy-MM-dd HH:mm:ss 只对精确到秒的时间字符串有效
	 * @param time
	 * @return
	 */
	public static boolean validate(String time) {
		if (StringUtils.isEmpty(time) || (time.length() != 19)) {
			return false;
		}
		return validate(time, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 校验时间字符串是否符合给定的格式
	 * @param time
	 * @param format
	 * @return
	 */
	public static boolean validate(String time, String format) {
		try {
			Date date = DateFormatUtils.toDate(time, format);

			if (date != null) {
				return true;
			}
		} catch (DateFormatErrorException e) {
			return false;
		}

		return false;
	}

	/**
	 * 
	 * 方法名: compare
	 * 描述: 对两个格式化了的时间字符串进行比较,对于格式不是yyyy-MM-dd HH:mm:ss的时间字符串不进行比较
	 * 输入: @param time1
	 * 输入: @param time2
	 * 输入: @return
	 * 输入: @throws DateFormatErrorException
	 */
	public static int compare(String time1, String time2) throws DateFormatErrorException {
		if (validate(time1) && validate(time2)) {
			return time1.compareTo(time2);
		}
		StringBuilder sb = new StringBuilder();
		sb.append("the time string [").append(time1).append(",").append(time2).append("] are wrong format for [").append("yyyy-MM-dd HH:mm:ss").append("]");

		throw new DateFormatErrorException(sb.toString());
	}

	/**
	 * 
	 * 方法名: daysOfTwo
	 * 描述: 返回两个时间在年内天数上的差值
	 * 输入: @param fDate
	 * 输入: @param oDate
	 * 输入: @return
	 */
	public static int daysOfTwo(Date fDate, Date oDate) {

		Calendar aCalendar = Calendar.getInstance();

		aCalendar.setTime(fDate);

		int day1 = aCalendar.get(Calendar.DAY_OF_YEAR);

		aCalendar.setTime(oDate);

		int day2 = aCalendar.get(Calendar.DAY_OF_YEAR);

		return day1 - day2;

	}
	
	/**
	 * 
	 * 方法名: str2DateByYMD
	 * 描述: 根据格式为yyyy-MM-dd的日期字符串 转换成 Date 对象
	 * 输入: @param str
	 * 输入: @return
	 */
	public static Date str2DateByYMD(String str) {
		return DateUtils.str2Date(str, "yyyy-MM-dd");
	}
	
	/**
	 * 格式为yyyy-MM的字符串转日期
	 * @param str
	 * @return
	 */
	public static Date str2DateByYM(String str) {
		return DateUtils.str2Date(str, "yyyy-MM");
	}
	
	public static Date str2Date(String str, String pattern){
		if (str == null || "".equals(str))
			return null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		Date date = null;

		try {
			date = dateFormat.parse(str);
		} catch (ParseException e) {
		}

		return date;
	}
}
