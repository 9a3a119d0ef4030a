/*
 * Stands in for the operation log service in tests by keeping every entry it is handed, whatever
 * the directSave flag.
 */
package com.gk.essh.www.webtest;

import com.gk.essh.core.log.IOperationLogger;
import com.gk.essh.core.log.OperationLogBo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 测试中代替 operationLogService: 记下 SysLogInterceptor 交来的操作日志
 */
public class RecordingOperationLogger implements IOperationLogger {
	/**
	 * Static and copy-on-write so tests can read entries added on request threads; entries from
	 * all earlier requests stay in it.
	 */
	public static final List<OperationLogBo> LOGS = new CopyOnWriteArrayList<OperationLogBo>();

	@Override
	public void log(OperationLogBo operationLog, Boolean directSave) {
		LOGS.add(operationLog);
	}
}
