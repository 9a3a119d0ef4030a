/*
 * Lazily created singleton that maps validator type names to classes and builds configured
 * validator instances from them. The constructor fills the map first from the "validator" elements
 * of config.xml, found next to this class, and then from the "validator-config" section of
 * ConfigManager, whose entries replace XML entries with the same name. build looks up the class,
 * instantiates it with its no-arg constructor, attaches a field watcher and copies params onto the
 * bean's properties. It returns null for a blank or unknown type or for any failure. The static
 * buildValidator overloads delegate to the singleton.
 */
package com.gk.essh.util.validator;

import com.sys.core.util.BeanUtils;
import com.sys.core.util.StringUtils;
import com.sys.core.util.cm.ConfigManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysValidatorBuilder {
	private static final String DEFAULT_CONFIG = "config.xml";

	private static final Logger log = LoggerFactory
			.getLogger(SysValidatorBuilder.class);

	/**
	 * Plain HashMap written only during construction and read afterwards by build.
	 */
	private Map<String, Class<?>> classMap = new HashMap<String, Class<?>>();

	/**
	 * Volatile together with the lock below gives double-checked creation, so a thread that sees a
	 * non-null value sees it fully constructed.
	 */
	private static volatile SysValidatorBuilder sysValidatorBuilder = null;

	private static final Lock lock = new ReentrantLock();

	public String getDefaultConfig(){
		return DEFAULT_CONFIG;
	}
	
	public static SysValidatorBuilder getInstance() {
		if (sysValidatorBuilder == null) {
			lock.lock();
			try {
				if (sysValidatorBuilder == null) {
					sysValidatorBuilder = new SysValidatorBuilder();
				}
			} finally {
				lock.unlock();
			}
		}
		return sysValidatorBuilder;
	}

	/**
	 * getResource resolves the relative name "config.xml" against this class's package; an element
	 * whose class cannot be loaded is logged and skipped without stopping the rest.
	 */
	private void addClassMapByDefault() {
		SAXReader reader = new SAXReader();
		try {
			Document doc = reader.read(getClass().getResource(getDefaultConfig()));
			Iterator<Element> iterator = doc.getRootElement()
					.elementIterator("validator");
			while (iterator.hasNext()) {
				Element element = iterator.next();
				String name = element.attributeValue("name");
				String className = element.attributeValue("class");
				try {
					Class<?> clazz = Class.forName(className);
					classMap.put(name, clazz);
					log.debug("xml validator config add key:{},class:{}", name,
							className);
				} catch (ClassNotFoundException e) {
					log.warn("config xml ClassNotFoundException。key:{},vlue:{}",
							name, className);
					log.warn("config xml,error:", e);
				}
			}
		} catch (DocumentException e) {
			log.error("config.xml file Error aboutError:" + e);
		}
	}

	private static final String VALIDATOR_CONFIG_SECTION = "validator-config";
	private static final String VALIDATOR_CONFIG_KEY_START = "validator.config";
	/**
	 * Length of "validator.config", which is 16 characters, used to strip that prefix from section
	 * keys.
	 */
	private static final int VALIDATOR_CONFIG_KEY_START_LENGTH = VALIDATOR_CONFIG_KEY_START
			.length();
	
	public String getValidatorConfigSection(){
		return VALIDATOR_CONFIG_SECTION;
	}

	public Map<String, String> getSectionMap() {
		return ConfigManager.getSection(getValidatorConfigSection());
	}

	private void addClassMapByConfigManager() {
		Map<String, String> map = getSectionMap();
		if (map == null) {
			return;
		}
		for(Map.Entry<String, String> entry : map.entrySet()){
			String key = entry.getKey();
			if (StringUtils.isBlank(key)) {
				continue;
			}
			if (!StringUtils.startsWith(key, VALIDATOR_CONFIG_KEY_START)) {
				continue;
			}
			// Skips the prefix plus one separator character, so "validator.config.required"
			// becomes "required" (substring from index 17).
			key = StringUtils.substring(key, VALIDATOR_CONFIG_KEY_START_LENGTH + 1);
			String className = entry.getValue();
			try {
				Class<?> clazz = Class.forName(className);
				classMap.put(key, clazz);
				log.debug("validator config add key:{},class:{}", key,
						entry.getValue());
			} catch (ClassNotFoundException e) {
				log.warn("config proterities ClassNotFoundException。key:{},vlue:{}",
						key, className);
				log.warn("config proterities,error:", e);
				continue;
			}
		}
	}

	/**
	 * Order matters: the ConfigManager pass runs second, so its entries override XML entries under
	 * the same key.
	 */
	protected SysValidatorBuilder() {
		addClassMapByDefault();
		addClassMapByConfigManager();
	}

	/**
	 * 构造器 一个SysValidator规则
	 * 
	 * @param vtype
	 *            该规则的名称
	 * @param params
	 *            规则约束的参数
	 * @param valueMap
	 *            用来监控的对象
	 */
	public static SysValidator buildValidator(String vtype,
			Map<String, Object> params, Map<String, Object> valueMap) {
		return getInstance().build(vtype, params, valueMap);
	}

	/**
	 * 构造器 一个SysValidator规则
	 * 
	 * @param vtype
	 *            该规则的名称
	 * @param params
	 *            规则约束的参数
	 */
	public static SysValidator buildValidator(String vtype,
			Map<String, Object> params) {
		// typed local selects build(String, Map<String,Object>, SysFieldWatcher)
		SysFieldWatcher sysFieldWatcher = null;
		return getInstance().build(vtype, params, sysFieldWatcher);
	}

	/**
	 * 构造器 一个SysValidator规则
	 * 
	 * @param vtype
	 *            该规则的名称
	 */
	public static SysValidator buildValidator(String vtype) {
		// typed local selects build(String, Map<String,Object>, SysFieldWatcher)
		SysFieldWatcher sysFieldWatcher = null;
		return getInstance().build(vtype, null, sysFieldWatcher);
	}

	/**
	 * Wraps valueMap in a watcher that looks field values up by name in that map.
	 */
	public SysValidator build(String vtype, Map<String, Object> params,
			Map<String, Object> valueMap) {
		SysFieldWatcher sysFieldWatcher = new PrarmSysFieldWatcher(valueMap);
		return build(vtype, params, sysFieldWatcher);
	}

	public SysValidator build(String vtype, Map<String, Object> params) {
		// typed local selects build(String, Map<String,Object>, SysFieldWatcher)
		SysFieldWatcher sysFieldWatcher = null;
		return build(vtype, params, sysFieldWatcher);
	}

	public SysValidator build(String vtype) {
		// typed local selects build(String, Map<String,Object>, SysFieldWatcher)
		SysFieldWatcher sysFieldWatcher = null;
		return build(vtype, null, sysFieldWatcher);
	}

	/**
	 * 构造器 一个SysValidator规则
	 * 
	 * @param vtype
	 *            该规则的名称
	 * @param params
	 *            规则约束的参数
	 * @param sysFieldWatcher
	 *            用来监控的对象
	 */
	public static SysValidator buildValidator(String vtype,
			Map<String, Object> params, SysFieldWatcher sysFieldWatcher) {
		return getInstance().build(vtype, params, sysFieldWatcher);
	}

	/**
	 * newInstance needs an accessible no-arg constructor; any exception, including a class that is
	 * not a SysValidator or a failure while populating params, is logged and gives null rather
	 * than propagating. The watcher is attached before params are copied, so params are applied
	 * last.
	 */
	public SysValidator build(String vtype, Map<String, Object> params,
			SysFieldWatcher sysFieldWatcher) {
		if (StringUtils.isBlank(vtype)) {
			return null;
		}
		Class<?> clazz = classMap.get(vtype);
		if (clazz == null) {
			return null;
		}
		try {
			SysValidator validator = (SysValidator) clazz.newInstance();
			validator.setSysFieldWatcher(sysFieldWatcher);
			if (params != null) {
				BeanUtils.populate(validator, params);
			}
			return validator;
		} catch (Exception e) {
			log.warn("builder to Validator error, aboutError:" + e);
			return null;
		}
	}

	/**
	 * Keeps a reference to the caller's map rather than a copy, so later changes to that map are
	 * seen by getFieldValue.
	 */
	private static class PrarmSysFieldWatcher implements SysFieldWatcher {

		Map<String,Object> valueMap;
		
		private PrarmSysFieldWatcher(Map<String,Object> valueMap){
			this.valueMap = valueMap;
		}
		
		@Override
		public Object getFieldValue(String beanName) {
			return valueMap.get(beanName);
		}
		
	}
}
