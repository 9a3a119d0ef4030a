/*
 * Unchecked exception for configuration loading failures; loadFromPath uses the two-argument form
 * to keep the underlying IOException as the cause.
 */
package com.sys.core.util.cm;

/**
 * 
 * 类名:  ConfigurationException
 * 描述:  配置文件加载异常
 */
public class ConfigurationException extends RuntimeException {

	private static final long serialVersionUID = -1850375622604574453L;

	public ConfigurationException(String msg) {
		super(msg);
	}

	public ConfigurationException(String msg, Throwable t) {
		super(msg, t);
	}
}
