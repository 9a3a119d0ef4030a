/*
 * Contract for recording one task run, passed as a TaskLogBo.
 */
package com.gk.essh.core.log;

public interface ITaskLogger {

	void log(TaskLogBo taskLog);

}
