/*
 * Static registry that maps type identifiers to IResourceCodeGenerator instances and sends code
 * requests to them. Generators are added once per type through registGenerator, typically by
 * GeneratorRegister. The overloads without a type use defaultGenerator, so a generator must
 * already be registered under that configured name before they are called.
 */
package com.gk.essh.extend.impl.uniquecode;

import com.sys.core.util.StringUtils;
import com.sys.core.util.cm.ConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 全局唯一编码生成工厂类
 * 
 *
 */
public class ResourceCodeFactory {

	/**
	 * 默认的生成类别
	 */
	private static String defaultGenerator = "GB28181";
	/**
	 * 生成器集合
	 */
	private static Map<String, IResourceCodeGenerator> generators;
	
	/**
	 * Runs after the field initializer, so the configured value replaces the literal assigned to
	 * defaultGenerator.
	 */
	static
	{
		defaultGenerator = ConfigManager.getConfiguration("resource-code-generator", "default");
		generators = new HashMap<String, IResourceCodeGenerator>();
	}
		
	/**
	 * 注册一个生成器，如果该类别标志已经注册过，则抛出异常
	 * @param type 类别标识
	 * @param generator 生成器
	 */
	public static void registGenerator(String type, IResourceCodeGenerator generator) throws GeneratorRegistedException {
		if(StringUtils.isEmpty(type))
		{
			throw new IllegalArgumentException("the type can not be empty.");
		}
		
		if(generators.containsKey(type))
		{
			throw new GeneratorRegistedException(type+" has been used.");
		}
		
		generators.put(type, generator);		
	}
	
	/**
	 * 使用指定的生成器生成一个全局唯一编码
	 * @param type
	 * @param objs
	 * @return
	 */
	public static String createResourceCode(String type, Object... objs) {
		
		IResourceCodeGenerator generator = generators.get(type);
		if(generator == null)
		{
			throw new IllegalArgumentException("the generator is not exist. type:'"+type+"'");
		}
		return generator.getResourceCode(objs);
	}
	
	/**
	 * 使用指定的生成器生成count个全局唯一编码集合
	 * @param type
	 * @param count
	 * @param objs
	 * @return
	 */
	public static String[] createResourceCode(String type, int count, Object... objs) {
		
		IResourceCodeGenerator generator = generators.get(type);
		if(generator == null)
		{
			throw new IllegalArgumentException("the generator is not exist. type:'"+type+"'");
		}
		return generator.getResourceCode(count, objs);
	}
	
	/**
	 * 生成一个功能性编码，按照系统配置指定的生成标准进行生成
	 * @param objs
	 * @return
	 */
	public static String createResourceCode(Object... objs) {
		
		return createResourceCode(defaultGenerator, objs);
	}
		
	/**
	 * 生成count个功能性编码，按照系统配置指定的生成标准进行生成
	 * @param count
	 * @param objs
	 * @return
	 */
	public static String[] createResourceCode(int count, Object... objs) {
		
		return createResourceCode(defaultGenerator, count, objs);
	}
}
