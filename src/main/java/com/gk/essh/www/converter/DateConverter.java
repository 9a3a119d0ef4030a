/*
 * OGNL converter that turns a String, or the first element of a String[], into a Date, and a Date
 * into a String via DateFormatUtils.defaultFormat; a null value, any other input or target type, a
 * blank string or an unparsable date all yield null.
 */
package com.gk.essh.www.converter;

import com.opensymphony.xwork2.util.logging.Logger;
import com.opensymphony.xwork2.util.logging.LoggerFactory;
import com.sys.core.util.DateFormatUtils;
import com.sys.core.util.StringUtils;
import com.sys.core.util.exception.DateFormatErrorException;

import java.util.Date;
import java.util.Map;

import ognl.DefaultTypeConverter;

/**
 * 时间转换类
 */
public class DateConverter extends DefaultTypeConverter {


	static final Logger LOG = LoggerFactory.getLogger(DateConverter.class);
	/** 日期转换的格式 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String DATE_FORMAT_T = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * 转换方法
	 * 
	 * @param context
	 * @param value
	 * @param toType
	 * @return
	 */
	public Object convertValue(Map context, Object value, Class toType){
		if (value == null) {
			return null;
		}
		if (toType == Date.class) {
			String dataStr = null;
			if (value instanceof String[]) {
				dataStr = ((String[]) value)[0];
			} else if (value instanceof String) {
				dataStr = (String) value;
			} else {
				return null;
			}
			if (StringUtils.isBlank(dataStr)) {
				return null;
			}
			Date date = null;
			try {
				// A colon picks the pattern: "2020-01-05 10:30:00" uses DATE_FORMAT_T, while
				// "2020-01-05" uses DATE_FORMAT.
				if (dataStr.indexOf(":") == -1) {
					date = DateFormatUtils.toDate(dataStr, DATE_FORMAT);
				} else {
					date = DateFormatUtils.toDate(dataStr, DATE_FORMAT_T);
				}
			} catch (DateFormatErrorException e) {
				// Parse failures are only logged, so date stays null and the caller gets null
				// rather than an exception.
				LOG.warn("parse exception:dataStr:{}", new String[]{dataStr});
			}
			if (date == null) {
				return null;
			}
			return date;
		} else if (toType == String.class) {
			if (value instanceof Date) {
				return DateFormatUtils.defaultFormat((Date) value);
			} else {
				return null;
			}
		}
		return null;
	}
	
}
