/*
 * Carries an object as its class name plus fastjson text, so it can travel as a string and be
 * rebuilt; the object constructor or toJsonDto fills both fields, and getObject turns them back
 * into an instance.
 */
package com.gk.sws.cache.manager.serialize;

import com.alibaba.fastjson.JSON;
import com.gk.sws.cache.manager.DataLoadException;

public class JsonDto {
	private String className;

    private String json;

    public JsonDto() {
    }

    public JsonDto(Object obj) {
            className = obj.getClass().getName();
            json = JSON.toJSONString(obj);
    }
    
    public static JsonDto toJsonDto(String jsonString){
    	JsonDto dto = JSON.parseObject(jsonString, JsonDto.class);
		return dto;
    }

    public String getClassName() {
            return className;
    }

    public void setClassName(String className) {
            this.className = className;
    }

    public String getJson() {
            return json;
    }

    public void setJson(String json) {
            this.json = json;
    }

    /**
     * A class not on the classpath, a null class name or text that does not parse all surface as
     * DataLoadException.
     */
    public Object getObject() throws DataLoadException {
            try {
                Class<?> clazz = Class.forName(className);
                return JSON.parseObject(json, clazz);
            } catch (Exception e) {
                    throw new DataLoadException("json 2 object error.", e);
            }
    }
}
