/*
 * Maps a generator name to a shared IFieldGenerator instance, building it on first request from a
 * class name held in configuration. The key "field-generator." plus the name indexes a static
 * cache, and the same prefix and name select the configured class. Generators are created
 * reflectively through a no-argument constructor and reused on later calls.
 */
package com.gk.essh.extend.impl.batch.field;

import com.sys.core.util.StringUtils;
import com.sys.core.util.cm.ConfigManager;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneratorFactory {

	private static Logger log=LoggerFactory.getLogger(GeneratorFactory.class);
	private static Map<String,IFieldGenerator> generators= new HashMap<String, IFieldGenerator>();
	private static String KEY_PRE="field-generator";
	/**
	 * 获取字段值的生成器
	 * @param name 名称
	 * @return
	 */
	public static IFieldGenerator getGenerator(String name){
		// For name "uuid" this builds "field-generator.uuid", the cache key.
		String genKey=new StringBuilder(KEY_PRE).append(".").append(name).toString();
		if(generators.containsKey(genKey)){
			return generators.get(genKey);
		}
		// A missing or empty class name yields null, and nothing is cached, so the lookup repeats
		// on each later call.
		String className=ConfigManager.getConfiguration(KEY_PRE, name);
		if(StringUtils.isEmpty(className)){
			return null;
		}
		try {
			// If construction fails with one of the three caught exceptions, the error is logged
			// and nothing is stored, so the final get returns null.
			generators.put(genKey, (IFieldGenerator) Class.forName(className).newInstance());
		} catch (InstantiationException e) {
			log.error(new StringBuilder("init field generator faild.[").append(name).append(":").append(className).append("]").toString(), e);
		} catch (IllegalAccessException e) {
			log.error(new StringBuilder("init field generator faild.[").append(name).append(":").append(className).append("]").toString(), e);
		} catch (ClassNotFoundException e) {
			log.error(new StringBuilder("init field generator faild.[").append(name).append(":").append(className).append("]").toString(), e);
		}
		return generators.get(genKey);
	}
}
