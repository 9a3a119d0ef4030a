/*
 * Extends the Struts upload check so that size, content type and extension limits can be set per
 * upload field as well as globally. Three setters parse "field:value" strings into per-field maps.
 * acceptFile consults those maps first for the field named by inputName, then falls back to the
 * inherited maximumSize, allowedTypesSet and allowedExtensionsSet. A rejection adds a field error
 * when a ValidationAware target is given, logs a warning and yields false. Types are matched
 * through the injected PatternMatcher, and extensions by the end of the lower-cased file name.
 */
package com.gk.essh.www.interceptor;

import com.opensymphony.xwork2.ValidationAware;
import com.opensymphony.xwork2.inject.Inject;
import com.opensymphony.xwork2.util.PatternMatcher;
import com.opensymphony.xwork2.util.TextParseUtil;
import com.sys.core.util.StringUtils;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.struts2.interceptor.FileUploadInterceptor;

/**
 * 支持按上传域分别配置大小、类型和扩展名限制的上传拦截器
 *
 */
public class SysFileUploadInterceptor extends FileUploadInterceptor{
	
	private static final long serialVersionUID = -6743650354802863360L;
	private transient PatternMatcher<Object> matcher;
	/**
	 * These maps stay empty until configured, so lookups return null and only the global limits
	 * apply.
	 */
	private Map<String, Long> maximumSizeMap = Collections.emptyMap();
	private Map<String, Set<String>> allowedTypeMap = Collections.emptyMap();
	private Map<String, Set<String>> allowedExtensionsMap = Collections.emptyMap();
	
	private Map<String, Set<String>> commaDelimitedStringToMep(String value) {
	    Map<String, Set<String>> mep = new HashMap<String, Set<String>>();
	    // Entries are separated by semicolons and must split on ":" into exactly two parts; any
	    // other entry is dropped without error. For example,
	    // "app1:text/html,text/css;app2:application/pdf" gives app1 mapped to {text/html,
	    // text/css} and app2 mapped to {application/pdf}.
	    String[] values = value.split(";");
	    for (String s : values) {
	        String trimmed = s.trim();
	        if (trimmed.length() >= 1) {
	        	String[] values2 = trimmed.split(":");
	        	if (values2.length == 2) {
	        		mep.put(values2[0], TextParseUtil.commaDelimitedStringToSet(values2[1]));
				}
	        }
	    }
	    return mep;
	}
	
	@Override
	protected boolean acceptFile(Object action, File file, String filename, String contentType,
        String inputName, ValidationAware validation) {
		
		// A null file means the upload itself failed, so it is rejected before any limit is looked
		// at.
		if (file == null) {
            String errMsg = getTextMessage(action, "struts.messages.error.uploading", new String[] {inputName});
            if (validation != null)
                validation.addFieldError(inputName, errMsg);
            if(LOG.isWarnEnabled())
            	LOG.warn(errMsg);
            return false;
        }
		
		// The per-field type and extension checks run first and return at once on failure. A field
		// with no entry, or with an empty set, skips them.
		if(allowedTypeMap.get(inputName) != null && !allowedTypeMap.get(inputName).isEmpty()){
			Set<String> allowedTypesSet_ = allowedTypeMap.get(inputName);
			if (!containsItem(allowedTypesSet_, contentType)) {
				String errMsg = getTextMessage(action, "struts.messages.error.content.type.not.allowed", new String[] {contentType});
				if (validation != null)
					validation.addFieldError(inputName, errMsg);
				if(LOG.isWarnEnabled())
					LOG.warn(errMsg);
				return false;
			}
		}
		
		if(allowedExtensionsMap.get(inputName) != null && !allowedExtensionsMap.get(inputName).isEmpty()){
			Set<String> allowedExtensionsSet_ = allowedExtensionsMap.get(inputName);
			if (!hasAllowedExtension(allowedExtensionsSet_, filename)) {
	            String errMsg = getTextMessage(action, "struts.messages.error.file.extension.only.allowed", new String[] {StringUtils.join(allowedExtensionsMap.get(inputName), ",")});
	            if (validation != null)
	                validation.addFieldError(inputName, errMsg);
	            if(LOG.isWarnEnabled())
	            	LOG.warn(errMsg);
	            return false;
	        }
		}
		
		boolean fileIsAcceptable = false;

        // When the field has its own maximum, passing it accepts the file outright, and the global
        // size, type and extension branches are skipped. For example, with app1 limited to 9990
        // bytes, a 10000-byte file is rejected with a message naming 9990, while a 5000-byte file
        // is accepted.
        if (maximumSizeMap.get(inputName) != null) {
        	//每个域都会指定最大上传值，我们只要检查都满足了就不用进行下面的操作
        	Long maxSize = maximumSizeMap.get(inputName);
        	if(maxSize != null && maxSize < file.length()){
        		long m = maxSize;
            	String errMsg = getTextMessage(action, "struts.messages.error.file.too.large", new String[] {String.valueOf(m)});
                if (validation != null)
                    validation.addFieldError(inputName, errMsg);

                if (LOG.isWarnEnabled()) {
                    LOG.warn(errMsg);
                }
                return false;
        	}
        	fileIsAcceptable = true;
        }	
		else if (maximumSize != null && maximumSize < file.length()) {
        	long m = maximumSize;
        	String errMsg = getTextMessage(action, "struts.messages.error.file.too.large", new String[] {String.valueOf(m)});
            if (validation != null)
                validation.addFieldError(inputName, errMsg);

            if (LOG.isWarnEnabled()) {
                LOG.warn(errMsg);
            }
        }
        else if (!allowedTypesSet.isEmpty() && !containsItem(allowedTypesSet, contentType)) {
            String errMsg = getTextMessage(action, "struts.messages.error.content.type.not.allowed", new String[] {contentType});
            if (validation != null)
                validation.addFieldError(inputName, errMsg);
            
            if(LOG.isWarnEnabled())
            	LOG.warn(errMsg);
        }
        else if (!allowedExtensionsSet.isEmpty() && !hasAllowedExtension(allowedExtensionsSet, filename)) {
            String errMsg = getTextMessage(action, "struts.messages.error.file.extension.only.allowed", new String[] {StringUtils.join(allowedExtensionsSet, ",")});
            if (validation != null)
                validation.addFieldError(inputName, errMsg);
            
            if(LOG.isWarnEnabled())
            	LOG.warn(errMsg);
        }
        else {
            fileIsAcceptable = true;
        }

        return fileIsAcceptable;
	}
	
	private boolean containsItem(Collection<String> itemCollection, String item) {
	    for (String pattern : itemCollection) {
	        if (matchesWildcard(pattern, item)){
	            return true;
	        }
	    }
	    return false;
	}
	
	@Inject
	public void setMatcher(PatternMatcher matcher) {
	    this.matcher = matcher;
	}
	
	/**
	 * The pattern is compiled again on every call, and the map that receives matched parts is
	 * discarded; only the boolean is used, so wildcard support rests on the injected
	 * PatternMatcher.
	 */
	private boolean matchesWildcard(String pattern, String item) {
	    Object compiledPattern = matcher.compilePattern(pattern);
	    return matcher.match(new HashMap<String, String>(),item, compiledPattern);
	}
	
	private boolean hasAllowedExtension(Collection<String> allowedExtensionCollection, String filename) {
		if (filename == null) {
			return false;
		}
		// Only the file name is lower-cased, with a fixed locale, so extensions must be configured
		// in lower case. "Report.PDF" matches "pdf" but not "PDF". An extension configured as
		// ".pdf" requires the dot, while "pdf" does not.
		filename = filename.toLowerCase(Locale.ENGLISH);
		for (String extension : allowedExtensionCollection) {
			if (filename.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * @param allowedTypeMap	Acceptable mime-types per upload field as a semicolon-delimited string
	 * 							of field:types entries, the types of a field being comma-delimited.
	 * 							Example: app1:text/html,text/css,text/msword;app2:application/pdf;
	 */
	public void setAllowedTypeMap(String allowedTypeMap) {
	    this.allowedTypeMap = commaDelimitedStringToMep(allowedTypeMap);
	}
	/**
	 * @param allowedExtensionsMap	Acceptable extensions per upload field as a semicolon-delimited string
	 * 								of field:extensions entries, the extensions of a field being comma-delimited.
	 * 								Example: app1:doc,docx,html,pdf;app2:doc;
	 */
	public void setAllowedExtensionsMap(String allowedExtensionsMap) {
		this.allowedExtensionsMap = commaDelimitedStringToMep(allowedExtensionsMap);
	}
	/**
	 * @param value	the maximum size of an uploaded file per upload field, as a semicolon-delimited
	 * 				string of field:size entries. The maximum size is defined in bytes.
	 * 				Example: app1:9990;app2:999;
	 */
	public void setMaximumSizeMap(String value) {
		// Sizes are in bytes and are parsed with Long.parseLong after trimming, so a non-numeric
		// size throws NumberFormatException, and a null value fails on split. For example,
		// "app1:9990;app2:999;" yields {app1=9990, app2=999}, and the empty piece after the last
		// semicolon is skipped.
		String values[] = value.split(";");
		Map<String, Long> mep = new HashMap<String, Long>();
		for (String s : values) {
			String trimmed = s.trim();
			if (trimmed.length() >= 1) {
				String[] values2 = trimmed.split(":");
				if (values2.length == 2) {
					mep.put(values2[0], Long.parseLong(values2[1].trim()));
				}
			}
		}
		this.maximumSizeMap = mep;
	}
}
