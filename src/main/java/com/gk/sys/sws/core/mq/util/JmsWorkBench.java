/*
 * Loads MQ settings from jms.properties on the classpath once, when the class is first
 * initialised, into the shared static mqProperties that the other MQ helpers read. Each key falls
 * back to a built-in default, and a null stream leaves the Properties empty so every default
 * applies.
 */
package com.gk.sys.sws.core.mq.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MQ连接工作台，从jms.properties加载MQ配置
 * 
 *
 */
public class JmsWorkBench {
	
	public static final Logger log = LoggerFactory.getLogger(JmsWorkBench.class);
	
	public static final String JNDI_CONNECTION_FACTORY_NAME = "usp.connectionfactory";
	
	public static final String JMS_LOCATION = "jms.properties";

	public static final MqProperties mqProperties = new MqProperties();

	static {
		// Set before loading so the factory name keeps its default even if reading the file throws
		// and the later setters are skipped.
		mqProperties.setJndiConnectionFactoryName(JNDI_CONNECTION_FACTORY_NAME);
		Properties prop = new Properties();
		InputStream input = null;
		try {
			input = ClassLoaderUtil.getStream(JMS_LOCATION);
			
			if (input != null) {
				prop.load(input);
			}
			
			mqProperties.setJndiConnectionFactoryName(prop.getProperty("jndiConnectionFactoryName", JNDI_CONNECTION_FACTORY_NAME));

			mqProperties.setNotifyDestination(prop.getProperty("notifyDestination", "usp.sws.notify.queue"));

			mqProperties.setInitialContextFactory(prop.getProperty("initialContextFactory", "weblogic.jndi.WLInitialContextFactory"));
		} catch (FileNotFoundException e) {
			log.warn("找不到jms.properties文件！", e);
		} catch (IOException e) {
			log.warn("load properties文件错误！", e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
