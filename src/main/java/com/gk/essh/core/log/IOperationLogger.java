package com.gk.essh.core.log;

public interface IOperationLogger {

	/**
	 * @param operationLog 日志对象
	 * @param directSave 是否直接保存
	 */
	void log(OperationLogBo operationLog, Boolean directSave);
}
