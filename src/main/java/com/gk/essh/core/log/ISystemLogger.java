package com.gk.essh.core.log;

public interface ISystemLogger {

	/**
	 * 
	 * @param nodeIndexCode
	 *            节点indexcode
	 * @param sysLogType
	 *            系统日志类型
	 * @param logLevel
	 *            日志级别
	 * @param content
	 *            日志内容
	 * @param operator
	 *            操作人
	 * @param ip
	 *            操作终端ip
	 * @param result
	 *            操作结果
	 */
	void log(String nodeIndexCode, SystemLogType sysLogType, LogLevelType logLevel,
			String content, String operator, String ip, LogResultType result);

}
