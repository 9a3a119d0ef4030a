/*
 * Stamps each task log with this node's index code from the application definition and forwards it
 * to the injected dispose service. A null log is ignored, and both collaborators must be set
 * before log is called.
 */
package com.gk.essh.extend.impl.log;

import com.gk.essh.core.log.ITaskLogger;
import com.gk.essh.core.log.TaskLogBo;
import com.gk.essh.extend.impl.log.ws.ITaskLogDisposeBySws;
import com.gk.essh.www.app.IApplicationDefine;

public class TaskLogServiceImplBySws implements ITaskLogger {
	
	private IApplicationDefine appDefine;
	
	private ITaskLogDisposeBySws taskLogDisposeBySws;
	
	
	@Override
	public void log(TaskLogBo logBo) {
		if(logBo == null){
			return ;
		}
		// The index code is written onto the caller's own object, so the caller sees it after the
		// call.
		logBo.setNodeIndexCode(appDefine.getIndexCode());
		taskLogDisposeBySws.save(logBo);
	}

	public void setAppDefine(IApplicationDefine appDefine) {
		this.appDefine = appDefine;
	}

	public void setTaskLogDisposeBySws(ITaskLogDisposeBySws taskLogDisposeBySws) {
		this.taskLogDisposeBySws = taskLogDisposeBySws;
	}
	
}
