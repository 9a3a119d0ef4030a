/*
 * Builds a SystemLog entity from a message and enum-typed type, level and result values, stamps it
 * with the application's index code and passes it to the dispose service. Both appDefine and the
 * dispose service are injected through setters and must be set before log is called.
 */
package com.gk.essh.extend.impl.log;

import com.gk.essh.core.log.ISystemLogger;
import com.gk.essh.core.log.LogLevelType;
import com.gk.essh.core.log.LogResultType;
import com.gk.essh.core.log.SystemLogType;
import com.gk.essh.extend.entity.SystemLog;
import com.gk.essh.extend.impl.log.ws.ISystemLogDisposeBySws;
import com.gk.essh.www.app.IApplicationDefine;

public class SystemLogServiceImplBySws implements ISystemLogger{

	private ISystemLogDisposeBySws systemLogDisposeBySws;
	private IApplicationDefine appDefine;
	
	@Override
	public void log(String message, SystemLogType logType, LogLevelType logLevel, String creator,String paramKey,String paramValue,LogResultType result){
		SystemLog systemLog=new SystemLog();
		// logType, logLevel and result are dereferenced through getValue, so a null argument for
		// any of them throws NullPointerException.
		systemLog.setSystemLogType(logType.getValue());
		systemLog.setOperateObjectKeys(paramKey);
		systemLog.setOperateObjectValues(paramValue);
		// A null message is stored as an empty string rather than null.
		systemLog.setContent(message==null ? "" : message);
		systemLog.setLevel(logLevel.getValue());
		systemLog.setCreator(creator);
		systemLog.setServerIndexCode(appDefine.getIndexCode());
		systemLog.setOperateResult(result.getValue());
		systemLogDisposeBySws.save(systemLog);
	}

	public void setAppDefine(IApplicationDefine appDefine) {
		this.appDefine = appDefine;
	}

	public void setSystemLogDisposeBySws(ISystemLogDisposeBySws systemLogDisposeBySws) {
		this.systemLogDisposeBySws = systemLogDisposeBySws;
	}
}
