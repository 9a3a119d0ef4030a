/*
 * Keeps one Spring ApplicationContext in a static field so code without injection can fetch beans.
 * When declared as a bean, Spring calls setApplicationContext, which stores the context through
 * setContext; until then every lookup throws IllegalStateException. The findService overloads and
 * findServiceName catch BeansException, log a warning and return null or an empty array, so a
 * missing bean is not an exception to callers. containsBean returns the context's answer directly.
 */
package com.gk.essh.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 定位Spring容器，存储spring容器
 * 
 */
public class ServiceLocator implements ApplicationContextAware{
	private static Logger log = LoggerFactory.getLogger(ServiceLocator.class);
	/**
	 * Static and shared by every instance and caller; each setContext call replaces it.
	 */
	private static ApplicationContext context=null;	
	
	@Override
	public void setApplicationContext(ApplicationContext context)  {	
		setContext(context);
	}
	
	public static ApplicationContext getContext(){
		if(null==context){
			throw new IllegalStateException("applicaitonContext未注入,请在applicationContext.xml中定义AppContext");
		}
		return context;
	}
	public  static void setContext(ApplicationContext context) {
		ServiceLocator.context = context;		
	}
	
	public static <T> T findService(String name) {
		if(null==context){
			throw new IllegalStateException("applicaitonContext未注入,请在applicationContext.xml中定义AppContext");
		}
		try{
			// The cast is unchecked, so a wrong target type fails with ClassCastException at the
			// caller's assignment rather than inside this method.
			return (T)context.getBean(name);
		}catch(BeansException e){
			log.warn("cannot find bean with name:" + name,e);
			return null;
		}
	}
	
	public static <T> T findService(Class<T> clazz) {
		if(null==context){
			throw new IllegalStateException("applicaitonContext未注入,请在applicationContext.xml中定义AppContext");
		}
		try{
			return context.getBean(clazz);
		}catch(BeansException e){
			log.warn("cannot find bean with name:" + clazz,e);
			return null;
		}
	}
	
	public static String[] findServiceName(Class<?> clazz) {
		if(null==context){
			throw new IllegalStateException("applicaitonContext未注入,请在applicationContext.xml中定义AppContext");
		}
		try{
			return context.getBeanNamesForType(clazz);
		}catch(BeansException e){
			log.warn("cannot find bean with name:" + clazz,e);
			return new String[]{};
		}
	}

	/**
	 * 判断容器内是否有此定义的Bean
	 * 
	 * @param name
	 *            bean的名字
	 */
	public static boolean containsBean(String name) {
		if(null==context){
			throw new IllegalStateException("applicaitonContext未注入,请在applicationContext.xml中定义AppContext");
		}
		return context.containsBean(name);
	}
}
