/*
 * Contract for saving one operation log record together with a parameter-rows string.
 */
package com.gk.essh.extend.impl.log.ws;

import com.gk.essh.extend.entity.OperationLog;

public interface IOperationLogDisposeBySws {

	public void save(OperationLog log,String paramRows);

}
