/*
 * Loads numeric result codes and their messages from a classpath properties file picked by the
 * configured default language, and serves ResultCode objects from a shared static map. The static
 * block loads the base file and fills the map. setExtendResultCodeFile loads another file into the
 * same configuration and rebuilds the map from every section it then holds. Unknown codes give a
 * ResultCode with an empty message rather than null.
 */
package com.gk.sys.sws.core.exception;

import com.gk.sys.sws.core.utils.convertor.AsciiUtil;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.cm.ConfigManager;
import com.sys.core.util.cm.Configuration;
import com.sys.core.util.cm.Section;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultCodeBuilder {
	
	private static final Logger log = LoggerFactory.getLogger(ResultCodeBuilder.class);
	
	public final static String RESULT_CODE_DEFAULT_FILE = "result-code";
	public final static String PROPERTIES_FIX = ".properties";
	public final static String CLASSPATH_PREFIX = "classpath:";
	
    private static Configuration config = new Configuration();
    public static String extendResultCodeFile;
    
    /**
     * Keyed by numeric code; it is never cleared, so a reload only adds or overwrites entries.
     */
    public final static Map<Integer,ResultCode> resultCodeMap = new HashMap<Integer,ResultCode>();
	
	static
    {
		String localeLanguage = ConfigManager.getConfiguration("sysparam","language.default");
		// For example, "en_US" gives "classpath:result-code_en_US.properties", while a blank value
		// or "zh_CN" gives "classpath:result-code.properties".
		String prefix = "_"+localeLanguage;
    	if (StringUtils.isBlank(localeLanguage) || "zh_CN".equals(localeLanguage)) {
    		prefix = "";
		}
    	config.loadFromPath(CLASSPATH_PREFIX+RESULT_CODE_DEFAULT_FILE+prefix+PROPERTIES_FIX);
    	loadResultCode();
    }
	
	public static void setExtendResultCodeFile(String extendResultCodeFile) {
		ResultCodeBuilder.extendResultCodeFile = extendResultCodeFile;
		if (StringUtils.isNotBlank(extendResultCodeFile)) {
			try {
				// A load failure is only logged, and the map is still rebuilt from whatever the
				// configuration already holds.
				config.loadFromPath(CLASSPATH_PREFIX+""+extendResultCodeFile);
			} catch (Exception e) {
				log.error("config loadFromPath error:"+extendResultCodeFile);
			}
		}
		loadResultCode();
	}
	
	public static ResultCode getResultCode(int code){
		ResultCode resultCode = resultCodeMap.get(code);
		if (resultCode == null) {
			resultCode = new ResultCode(code,"");
		}
		return resultCode;
	}
    
    public static ResultCode getResultCode(Object[] args,int code){
        ResultCode resultCode = ResultCodeBuilder.getResultCode(code);
        if (args == null) {
            return resultCode;
        }
        // A new object carries the args, so the cached entry in the map is left unchanged.
        ResultCode obj = new ResultCode(resultCode.getCode(), resultCode.getMessage(),args);
        return obj;
    }
	
	public static ResultCode getResultCode(int code,String enInfo){
		ResultCode resultCode = resultCodeMap.get(code);
		if (resultCode == null) {
			resultCode = new ResultCode(code,"");
		}
		// Copying before setEnInfo keeps the shared cached entry from being altered.
		resultCode = new ResultCode(resultCode.getCode(), resultCode.getMessage());
		resultCode.setEnInfo(enInfo);
		return resultCode;
	}
	
	private static void loadResultCode() {
		Collection<Section> sections = config.getSections();
		if (CollectionUtils.isNotEmpty(sections)) {
			for (Section section : sections) {
	            Set<Map.Entry<String,String>> entrySet = section.entrySet();
	            for (Map.Entry<String, String> entry : entrySet) {
	            	try {
	            		// A key that is not an integer throws here; it is logged and only that
	            		// entry is skipped.
	            		int code = Integer.parseInt(entry.getKey());
		            	resultCodeMap.put(code, new ResultCode(code,AsciiUtil.ascii2Native(entry.getValue())));
					} catch (Exception e) {
						log.error("result code init error:"+entry.getKey(),e);
					}
	            }
	        }
		}
	}
}
