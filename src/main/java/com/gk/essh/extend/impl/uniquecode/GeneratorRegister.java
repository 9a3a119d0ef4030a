/*
 * Reads configuration entries that map a type identifier to a service bean name, looks each bean
 * up through ServiceLocator, and registers those that implement IResourceCodeGenerator with
 * ResourceCodeFactory. Missing beans, wrong types and duplicate registrations are logged and
 * skipped, so one bad entry does not stop the rest.
 */
package com.gk.essh.extend.impl.uniquecode;

import com.gk.essh.core.ServiceLocator;

import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 *	生成器注册
 */
public class GeneratorRegister {

	private Logger log = LoggerFactory.getLogger(GeneratorRegister.class);
	
	/**
	 * Each property key becomes the generator type and each value is a bean name, trimmed before
	 * lookup.
	 */
	public void registGenerator(Properties[] notifierProps)
	{
		for (Properties prop : notifierProps) 
		{
			for(Map.Entry<Object, Object> entry : prop.entrySet()) 
			{
				String beanName = entry.getValue().toString();
				Object generator = ServiceLocator.findService(beanName.trim());
				if(generator == null)
				{
					log.info("listener is not exist.");
					continue;
				}
				
				if(generator instanceof IResourceCodeGenerator)
				{
					try {
						// A type that is already registered keeps its first generator; the
						// duplicate is only logged.
						ResourceCodeFactory.registGenerator(entry.getKey().toString(), (IResourceCodeGenerator)generator);
					} catch (GeneratorRegistedException e) {
						log.error("regist resourceCode generator failure.",e);
					}
				}
				else
				{
					log.info("the '"+entry.getKey().toString()+"' is not a resourceCode generator.");
				}
				
			}			
		}
	}

}
