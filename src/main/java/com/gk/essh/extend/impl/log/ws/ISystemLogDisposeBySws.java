/*
 * Contract for saving a single system log record through a remote service.
 */
package com.gk.essh.extend.impl.log.ws;

import com.gk.essh.extend.entity.SystemLog;

public interface ISystemLogDisposeBySws {

	public void save(SystemLog log);

}
