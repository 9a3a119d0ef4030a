package com.gk.essh.www.interceptor;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.MethodFilterInterceptor;
import com.opensymphony.xwork2.interceptor.MethodFilterInterceptorUtil;
import com.sys.core.util.StringUtils;

public abstract class ContextMethodFilterInterceptor extends
		MethodFilterInterceptor {

	private static final long serialVersionUID = 1L;

	/**
	 * Checks if the interceptor should be applied to the current action based on
	 * the current method and the exclude / include settings. If the current
	 * method is excluded then it returns false, otherwise true.
	 */
	@Override
	protected boolean applyInterceptor(ActionInvocation invocation) {
		String context=invocation.getProxy().getActionName();
		if(!StringUtils.isEmpty(context)){
			context=excludePath(context);
			// Only a non-empty include list lets the action name switch the interceptor on. An
			// excluded action name does not skip it, because the method still decides.
			if(!includeMethods.isEmpty() && MethodFilterInterceptorUtil.applyMethod(excludeMethods, includeMethods, context))
				return true;
		}
		String method = invocation.getProxy().getMethod();
	
		if(!StringUtils.isEmpty(method)){
			method = excludePath(method);
			boolean applyMethod = MethodFilterInterceptorUtil.applyMethod(excludeMethods, includeMethods, method);

			if (log.isDebugEnabled() && !applyMethod) {
				log.debug("Skipping Interceptor... Context [{}], Method [{}] found in exclude list.",new String[] {context, method});
			}
			return applyMethod;
		}
		// With no method name, the interceptor is skipped.
		return false;
	}
	
	/**
	 * @param method	execute 或者context
	 * @return			返回exclude-method="/execute,/save,/remove,/add" 最后的值
	 */
	private String excludePath(String method) {
		int pathCharIndex = method.lastIndexOf('/');
		// A slash at index 0 is kept, so "/save" stays "/save" while "user/save" becomes "save".
		if (pathCharIndex > 0) {
			method = method.substring(pathCharIndex + 1);
		}
		return method;
	}

}
