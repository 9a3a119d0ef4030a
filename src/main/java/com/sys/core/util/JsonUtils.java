/*
 * Converts between objects and JSON text through one shared Jackson ObjectMapper, configured once
 * in the static block. Serialization writes dates as "yyyy-MM-dd HH:mm:ss" text rather than
 * timestamps and accepts beans with no properties. Deserialization ignores properties the target
 * class lacks. Every conversion failure is logged as a warning and returned as null, so callers
 * cannot tell a failure from a null input.
 */
package com.sys.core.util;

import java.io.IOException;
import java.text.SimpleDateFormat;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.type.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * json转换辅助类 
 */
public class JsonUtils {

	private static final Logger log = LoggerFactory.getLogger(JsonUtils.class);
	private static ObjectMapper objectMapper = new ObjectMapper();

	static {
		objectMapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
		objectMapper.configure(SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS, false);
		objectMapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
		objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * object 转换json string 
	 * @param obj
	 * @return
	 */
	public static String object2Json(Object obj) {
		String jsonStr = null;
		try {
			// A null object is not passed to the mapper, and the method returns null.
			if (obj != null) {
				jsonStr = objectMapper.writeValueAsString(obj);
			}

		} catch (JsonGenerationException e) {
			log.warn("Object2JsonStr exception", e);
		} catch (JsonMappingException e) {
			log.warn("Object2JsonStr exception", e);
		} catch (IOException e) {
			log.warn("Object2JsonStr exception", e);
		}
		return jsonStr;
	}
	
	/**
	 * 功能简述：json string 转换 Object 
	 * @param jsonStr
	 * @param valueType
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T json2Object(String jsonStr, Class<T> valueType) {
		Object obj = null;
		try {
			// A null valueType skips parsing and the method returns null.
			if (valueType != null) {
				obj = objectMapper.readValue(jsonStr, valueType);
			}
		} catch (JsonParseException e) {
			log.warn("json2Object exception", e);
		} catch (JsonMappingException e) {
			log.warn("json2Object exception", e);
		} catch (IOException e) {
			log.warn("json2Object exception", e);
		}
		// readValue already produced an instance of valueType, so the cast only restores the
		// generic type.
		return (T) obj;
	}

	/**
	 * 功能简述：json string 转换 Object 
	 * @param jsonStr
	 * @param typeReference
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T json2Object(String jsonStr, TypeReference<T> typeReference) {
		Object obj = null;
		try {
			// Used for generic targets such as List<Foo>, whose element type a plain Class cannot
			// carry. A null typeReference returns null.
			if (typeReference != null) {
				obj = objectMapper.readValue(jsonStr, typeReference);
			}
		} catch (JsonParseException e) {
			log.warn("json2Object exception", e);
		} catch (JsonMappingException e) {
			log.warn("json2Object exception", e);
		} catch (IOException e) {
			log.warn("json2Object exception", e);
		}
		return (T) obj;
	}
}
