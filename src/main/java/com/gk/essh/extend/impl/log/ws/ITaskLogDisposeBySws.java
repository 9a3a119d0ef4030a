/*
 * Contract for saving a single task log record through a remote service.
 */
package com.gk.essh.extend.impl.log.ws;

import com.gk.essh.core.log.TaskLogBo;

public interface ITaskLogDisposeBySws {

	public void save(TaskLogBo log);

}
