/*
 * Keeps one shared Configuration, loaded from classpath:system.properties when the class
 * initializes, and serves section and property reads and in-memory writes from it. The reload
 * methods build a new Configuration and swap it in only after it loads. The update methods instead
 * resolve a classpath:, file: or plain path to an existing File and hand it to PropertiesOperator.
 */
package com.sys.core.util.cm;

import com.sys.core.util.FileUtils;
import com.sys.core.util.cm.modify.PropertiesOperator;
import com.sys.core.util.cm.modify.PropertyItem;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigManager {
	protected static final Logger log = LoggerFactory.getLogger(ConfigManager.class);

	
	/**
	 * Volatile so a reference swapped in by reload is seen by other threads; it is created up
	 * front, so it is non-null even if the first load fails.
	 */
	private static volatile Configuration config = new Configuration();

	static {
		// A failed load only logs a warning, so class initialization still succeeds with an empty
		// configuration.
		try {
			config.loadFromPath("classpath:system.properties");
		} catch (Exception e) {
			log.warn("classpath:system.properties loadFromPath error, ", e);
		}
	}
	
	public static Configuration openPropertiesFile(String path) {
		Configuration dConfig = new Configuration();
		try {
			dConfig.loadFromPath(path);
		} catch (Exception e) {
			log.warn("classpath:" + path + " loadFromPath error, ", e);
			// Failure yields null rather than an exception, so callers must check the result.
			return null;
		}
		return dConfig;
	}
	
	
	/**
	 * 重加载 classpath:system.properties文件
	 * 
	 * @return
	 * @throws ConfigurationException
	 */
	public static boolean reload() throws ConfigurationException {
		Configuration newConfig = new Configuration();
		newConfig.loadFromPath("classpath:system.properties");
		// Assigned only after loadFromPath returns, so a throwing load leaves the previous
		// configuration in place.
		config = newConfig;
		log.info("reload configuration,path is '{}'", "classpath:system.properties");
		return true;
	}

	/**
	 * 重加载 指定路径的properties文件
	 * 
	 * @param path
	 * @return
	 * @throws ConfigurationException
	 */
	public static boolean reload(String path) throws ConfigurationException {
		Configuration newConfig = new Configuration();
		// The prefix is added here, so callers pass e.g. "app.properties", not
		// "classpath:app.properties".
		newConfig.loadFromPath("classpath:" + path);
		config = newConfig;
		log.info("reload configuration,path is 'classpath:{}'", path);
		return true;
	}

	public static String getConfiguration(String sectionName, String propertyName) {
		return config.getSectionProperty(sectionName, propertyName);
	}

	public static void setConfiguration(String sectionName, String propertyName, String propertyValue) {
		// Changes only the in-memory configuration; a later reload replaces it.
		config.setSectionProperty(sectionName, propertyName, propertyValue);
	}
	
	
	
	/**
	 *  使用参数说明：
	 *  1.如果filePath以classpath开头最后加载的是类路径资源路径例如：
	 * 		 将加载resources资源顶级根目录下的init.properties文件
	 *  2.如果filePath前缀为file 将加载绝对路径：
	 * 	     	如果是windows系统：file:C:/init.properties
	 * 			如果是*unit类型系统：
	 * 				如果是相对路径：将使用相对路径予以加载
	 * 				如果是绝对路径：请使用 file:/// 三个斜杠开头，
	 * 				后面路径同样是以/分割，例如：file:///home/init.properties
	 *   
	 * @param filePath
	 * @param sectionName
	 * @param propertyName
	 * @param propertyValue
	 */
	public static void updateConfiguration(String filePath, String sectionName,String propertyName, String propertyValue){
		File file = loadFile(filePath);
		// A missing file has already been logged by loadFile and is skipped without an error.
		if(file==null){
			return;
		}
		PropertiesOperator op = new PropertiesOperator();
		op.updateProperty(file,sectionName, propertyName, propertyValue);
	}

	private static File loadFile(String filePath) {
		File file = null;
        // For example "file:C:/init.properties" becomes "C:/init.properties", and a path with no
        // prefix is used as given.
        if (filePath.startsWith("classpath:")) {
        	file = FileUtils.loadFromClassPath(stripPrefix(filePath));
        } 
        else if (filePath.startsWith("file:")) {
        	file = loadFromFile(stripPrefix(filePath));
        } else {
        	file = loadFromFile(filePath);
        }
        if(null==file || !file.exists()){
        	log.error("file [{}] is not exist.",filePath);
        	return null;
        }
        
		return file;
	}
	
	public static void updateConfiguration(String filePath, PropertyItem item){
		File file = loadFile(filePath);
		if(file==null){
			return;
		}
		PropertiesOperator op = new PropertiesOperator();
		op.updateProperty(file,item);
	}
	
	private static String stripPrefix(String resourcePath) {
		// Cuts after the first colon, e.g. "classpath:conf/a.properties" gives
		// "conf/a.properties".
		return resourcePath.substring(resourcePath.indexOf(":")+1);
	}

	
	public static void updateConfigurations(String filePath, List<PropertyItem> items) {
		File file = loadFile(filePath);
		if(file==null){
			return;
		}
		PropertiesOperator op = new PropertiesOperator();
		op.updateProperty(file,items);
		
	}
	private static File loadFromFile(String stripPrefix) {
		return new File(stripPrefix);
	}


	public static Map<String, String> getSection(String sectionName) {
		return config.getSection(sectionName);
	}
	
	public static Configuration getConfig(){
		// Callers holding this reference keep the old instance after a reload.
		return config;
	}

}
