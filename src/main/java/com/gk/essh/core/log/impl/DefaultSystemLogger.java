/*
 * Writes every system log entry at warn level through SLF4J, whatever level is passed, as one line
 * joining the message, the explain texts of type and level, the creator and the parameter key and
 * value.
 */
package com.gk.essh.core.log.impl;

import com.gk.essh.core.log.ISystemLogger;
import com.gk.essh.core.log.LogLevelType;
import com.gk.essh.core.log.LogResultType;
import com.gk.essh.core.log.SystemLogType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultSystemLogger implements ISystemLogger {
	private Logger log = LoggerFactory.getLogger(DefaultSystemLogger.class);
	
	@Override
	public void log(String message, SystemLogType logType, LogLevelType logLevel,
			String creator, String paramKey, String paramValue, LogResultType resultType) {
		StringBuffer sb = new StringBuffer();
		sb.append(message).append(".");
		// logType and logLevel must not be null, since getExplain is called on both.
		sb.append(" LogType:").append(logType.getExplain()).append(" LogLevel:").append(logLevel.getExplain())
		.append(" creator:").append(creator).append(" paramKey:").append(paramKey)
		.append(" paramValue:").append(paramValue);
		log.warn(sb.toString());
	}

}
