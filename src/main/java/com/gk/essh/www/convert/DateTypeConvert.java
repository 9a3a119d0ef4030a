/*
 * Converts between request strings and java.util.Date for Struts: convertFromString tries each
 * pattern in dateformats in turn on the first parameter, and convertToString writes a Date with
 * the first (date-time) pattern or hands other values to the Struts fallback.
 */
package com.gk.essh.www.convert;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts2.util.StrutsTypeConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateTypeConvert extends StrutsTypeConverter {

	public static final Logger log = LoggerFactory.getLogger(DateTypeConvert.class);
	public static final String[] dateformats = new String[]{"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd"};

	@Override
	public Object convertFromString(Map context, String[] params, Class toClass) {
		if(params!=null && params.length!=0){
			Date date = null;
			if(StringUtils.isNotBlank(params[0])){
				// Order matters: "2020-01-05" fails the date-time pattern and is logged, then
				// parses with "yyyy-MM-dd"; if every pattern fails, date stays null.
				for(String format: dateformats){
					DateFormat dateFormat = new SimpleDateFormat(format);

					try {
						date =dateFormat.parse(params[0]);
						break;
					}
					catch (ParseException e) {
						log.info(toClass.getSimpleName() + " pase date error");
						continue;
					}
				}

			}
			return date;
		}else{
			return null;
		}
	}
	@Override
	public String convertToString(Map context, Object params) {
		return params instanceof Date ? new SimpleDateFormat(dateformats[0]).format((Date) params) : (String) performFallbackConversion(context, params, String.class);
	}

}
