/*
 * Records an operation log entry around each filtered action call. doIntercept resolves an
 * ErrorCode for the action class and method, and falls back to a batch DEBUG code when none is
 * configured. Unless that code is marked ignored, initOperationLog builds the record and stores it
 * through OperationLogUtil, along with act, module and business names from the code's parent
 * chain. After the action runs, or fails and gets a FAIL content entry, the finally block takes
 * the record out of OperationLogUtil. It then stamps the level, server index code and class.method
 * path, and passes the record to operationLogService.
 */
package com.gk.essh.www.interceptor;

import com.gk.essh.core.log.IOperationLogger;
import com.gk.essh.core.log.LogLevelType;
import com.gk.essh.core.log.LogResultType;
import com.gk.essh.core.log.OperationContentBo;
import com.gk.essh.core.log.OperationLogBo;
import com.gk.essh.core.log.OperationLogUtil;
import com.gk.essh.util.errorcode.ErrorCode;
import com.gk.essh.util.errorcode.ErrorCodeUtil;
import com.gk.essh.www.app.IApplicationDefine;
import com.gk.essh.www.session.GkSession;
import com.gk.essh.www.session.ISessionProcessor;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.MethodFilterInterceptor;
import com.sys.core.util.NumberUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * 记录action调用的操作日志
 */
public class SysLogInterceptor extends MethodFilterInterceptor {

	private static final long serialVersionUID = 1L;
	private static final String SWS_WEB = "sws_web";
	private IOperationLogger operationLogService;
	private IApplicationDefine appDefine;
	private ISessionProcessor sessionProcessor;

	private String getRemortIP(HttpServletRequest request) {
		// The x-forwarded-for header is returned as sent and may list several comma-separated
		// addresses; without it, the connection's remote address is used.
		if (request.getHeader("x-forwarded-for") == null) {
			return request.getRemoteAddr();
		}
		return request.getHeader("x-forwarded-for");
	}
	
	private void initOperationLog(ActionContext ac){
		OperationLogBo operationLogBo=new OperationLogBo();
		// The request is read from the invocation's ActionContext under the Struts dispatcher key.
		HttpServletRequest request = (HttpServletRequest)ac.get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
		GkSession session=sessionProcessor.getSession(request);
		// Without a session, the record keeps this fixed creator and has no operator or
		// organisation.
		operationLogBo.setCreator(SWS_WEB);
		if(session!=null){
			operationLogBo.setOperator(session.getUserName());
			operationLogBo.setCreator(session.getUserName());
			operationLogBo.setOperatorOrgId(NumberUtils.toLong(session.getOrg()));
			operationLogBo.setOperatorOrgName(session.getAttribute("org_name"));
		}
		operationLogBo.setIp(getRemortIP(request));
		OperationLogUtil.setOperationLogBo(operationLogBo);
	}

	@Override
	public String doIntercept(ActionInvocation invocation) throws Exception {
		String result=null;
		ErrorCode errorCode=null;
		String path = null;
		try {
			errorCode = ErrorCodeUtil.getErrorCode(invocation.getAction().getClass().getName(), invocation.getProxy().getMethod());
			// path is the fully qualified action class name, a dot and the method name, and
			// becomes the remark. It stays null if the lookup above throws.
			path = invocation.getAction().getClass().getName() + "." + invocation.getProxy().getMethod();
			// 在日志设置中没有设置的去默认,记录批量临时日志
			if (errorCode == null) {
				errorCode = new ErrorCode();
				errorCode.setId(invocation.getProxy().getMethod());
				errorCode.setName(invocation.getAction().getClass().getName());
				errorCode.setIsbatch(true);
				errorCode.setLogLevelType(LogLevelType.DEBUG);
			}
			// 不是忽略的内容
			if (!errorCode.isLogLevelTypeIsIgnore()) {
					initOperationLog(invocation.getInvocationContext());
					// Only METHOD-type codes fill these fields: act from the code itself, module
					// from its parent and business from its grandparent.
					if (ErrorCode.ErrorCodeType.METHOD.equals(errorCode.getErrorCodeType())) {
						OperationLogUtil.setAct(errorCode.getName());
						if (errorCode.getParentCode() != null) {
							OperationLogUtil.setModule(errorCode.getParentCode().getName());
							if (errorCode.getParentCode().getParentCode() != null) {
								OperationLogUtil.setBusiness(errorCode.getParentCode().getParentCode().getName());
							}
						}
					}
			}
			result=invocation.invoke();
			
		} catch (Exception e) {
			// A FAIL entry is added only when a record was started, which means the code was not
			// ignored; the original exception is then rethrown unchanged.
			if(OperationLogUtil.getOperationLogBo()!=null && errorCode!=null){
				OperationContentBo operationContentBo=new OperationContentBo();
				operationContentBo.setOperateResult(LogResultType.FAIL);
				OperationLogUtil.addOperationContentBo(operationContentBo);
			}
			throw e;
		} finally {
			try {
				if (OperationLogUtil.getOperationLogBo() != null && errorCode != null) {
					OperationLogBo log = OperationLogUtil.getOperationLogBo();
					// The record is removed before it is sent, so it is cleared even if building
					// or sending the log fails.
					OperationLogUtil.remove();
					if(log != null && operationLogService != null){
						log.setLevel(errorCode.getLogLevelType().getValue());
						if (appDefine != null) {
							log.setServerIndexCode(appDefine.getIndexCode());
						}
						log.setRemark(path);
						operationLogService.log(log, errorCode.getIsbatch());
					}
				}
			} catch (Exception e) {
				// Failures while recording are only logged, so they never replace the action's
				// result or its exception.
				this.log.error("record log error.", e);
			}
		}
		
		return result;
	}

	public void setOperationLogService(IOperationLogger operationLogService) {
		this.operationLogService = operationLogService;
	}

	public void setAppDefine(IApplicationDefine appDefine) {
		this.appDefine = appDefine;
	}

	public void setSessionProcessor(ISessionProcessor sessionProcessor) {
		this.sessionProcessor = sessionProcessor;
	}

}
