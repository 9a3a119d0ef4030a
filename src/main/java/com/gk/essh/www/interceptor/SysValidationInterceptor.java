/*
 * Runs Struts2 declarative validation on an action before it executes, then either lets the
 * invocation continue or stops it with an input result name chosen by whether the request is Ajax.
 * doIntercept first validates through the injected validator manager, which records errors on the
 * action, and then doWorkflow reads those errors, so that order must hold. applyInterceptor
 * decides whether any of this applies by checking the action name and then the method name against
 * the include and exclude lists.
 */
package com.gk.essh.www.interceptor;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.ActionProxy;
import com.opensymphony.xwork2.ValidationAware;
import com.opensymphony.xwork2.inject.Inject;
import com.opensymphony.xwork2.interceptor.MethodFilterInterceptorUtil;
import com.opensymphony.xwork2.interceptor.ValidationWorkflowAware;
import com.opensymphony.xwork2.util.logging.Logger;
import com.opensymphony.xwork2.util.logging.LoggerFactory;
import com.opensymphony.xwork2.validator.ActionValidatorManager;
import com.opensymphony.xwork2.validator.ValidationInterceptor;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

public class SysValidationInterceptor extends ValidationInterceptor {
	private static final long serialVersionUID = -143049201428530134L;
	private static final Logger LOG = LoggerFactory
			.getLogger(SysValidationInterceptor.class);
	private transient ActionValidatorManager actionValidatorManager;

	/**
	 * When false, validation is skipped, but doWorkflow still runs, so errors already on the
	 * action still stop the invocation.
	 */
	private boolean declarative = true;

	/**
	 * 输出结果名
	 */
	private String inputJspResultName;
	/**
	 * Ajax输出结果名
	 */
	private String inputResultName = "input";

	/**
	 * The constructor only sets <code>validateAnnotatedMethodOnly</code> to
	 * <code>true</code>.
	 */
	public SysValidationInterceptor() {
		// With this flag true, doBeforeInvocation passes the current method name to the validator
		// manager.
		setValidateAnnotatedMethodOnly(true);
	}

	/**
	 * This is the method which does the main work for the validation
	 * interceptor.
	 * 
	 * @param invocation
	 *            invoke方法中的参数<code>invocation</code>
	 * @throws Exception
	 *             在validate时跑出異常
	 */
	protected void doBeforeInvocation(ActionInvocation invocation)
			throws Exception {
		if (!declarative) {
			return;
		}

		Object action = invocation.getAction();
		ActionProxy proxy = invocation.getProxy();

		String context = getValidationContext(proxy);
		String method = proxy.getMethod();

		if (LOG.isDebugEnabled()) {
			LOG.debug("Validating " + invocation.getProxy().getNamespace()
					+ "/" + invocation.getProxy().getActionName()
					+ " with method " + method + ".");
		}

		// The flag is the superclass field, which the constructor sets to true unless a setter
		// changes it later.
		boolean validateAnnotatedMethodOnly = super.isValidateAnnotatedMethodOnly();
		if (validateAnnotatedMethodOnly) {
			// validateAnnotatedMethodOnly为true时按当前方法验证
			actionValidatorManager.validate(action, context, method);
		} else {
			actionValidatorManager.validate(action, context);
		}

	}

	/**
	 * 处理验证错误結果
	 * 
	 * @param invocation
	 * @return
	 * @throws Exception
	 */
	private String doWorkflow(ActionInvocation invocation) throws Exception {
		Object action = invocation.getAction();

		if (!(action instanceof ValidationAware)) {
			return invocation.invoke();
		}

		ValidationAware validationAwareAction = (ValidationAware) action;

		// With no errors, or above for a non-ValidationAware action, control passes down the chain
		// and its result is returned unchanged.
		if (!validationAwareAction.hasErrors()) {
			return invocation.invoke();
		}

		// If there were validation errors...
		if (LOG.isDebugEnabled()) {
			LOG.debug("Errors on action {}, returning result name 'input'",
					validationAwareAction.getClass().getName());
		}
		// Ajax requests get inputResultName, which defaults to "input"; other requests get
		// inputJspResultName, which has no default and stays null unless configured.
		String resultName = null;
		if (isAjaxRequest()) {
			resultName = this.inputResultName;
		} else {
			resultName = this.inputJspResultName;
		}
		// action自定义的结果名会覆盖默认结果名
		if (action instanceof ValidationWorkflowAware) {
			// This replaces either configured name, even when the action returns null.
			resultName = ((ValidationWorkflowAware) action).getInputResultName();
		}
		return resultName;
	}

	/**
	 * 在doBeforeInvocation方法进行校验，没有错误就继续执行action。
	 * 
	 * @param invocation
	 *            invoke方法中的参数<code>invocation</code>
	 */
	@Override
	protected String doIntercept(ActionInvocation invocation) throws Exception {
		doBeforeInvocation(invocation);
		return doWorkflow(invocation);
	}

	public void setInputResultName(String inputResultName) {
		this.inputResultName = inputResultName;
	}

	public void setInputJspResultName(String inputJspResultName) {
		this.inputJspResultName = inputJspResultName;
	}

	/**
	 * 判断是否ajax请求
	 * 
	 * @return
	 */
	private boolean isAjaxRequest() {
		HttpServletRequest request = ServletActionContext.getRequest();
		// Outside a servlet request there is no request, so it counts as non-Ajax.
		if (request == null) {
			return false;
		}
		// The header match ignores case, so "xmlhttprequest" also counts.
		if (null != request.getHeader("X-Requested-With")
				&& request.getHeader("X-Requested-With").equalsIgnoreCase(
						"XMLHttpRequest"))
			return true;
		// Only the exact value "1" marks an Ajax submit; "true" does not.
		String ajaxSubmit = request.getParameter("_ajax_submit");
		if ("1".equals(ajaxSubmit))
			return true;
		return false;
	}

	/**
	 * 是否验证此方法
	 * 
	 */
	@Override
	protected boolean applyInterceptor(ActionInvocation invocation) {
		// 按action名判断
		String context = invocation.getProxy().getActionName();
		// The action-name test runs only when includeMethods is non-empty, and a match skips the
		// method check. For example, with includeMethods {"save"} and an action named save, every
		// method of that action is validated.
		if (!includeMethods.isEmpty()
				&& MethodFilterInterceptorUtil.applyMethod(excludeMethods,
						includeMethods, context)) {
			return true;
		}
		String method = invocation.getProxy().getMethod();
		// 按方法名判断
		boolean applyMethod = MethodFilterInterceptorUtil.applyMethod(
				excludeMethods, includeMethods, method);
		// The debug line is written only when the method check rejects the call.
		if (log.isDebugEnabled() && !applyMethod)
			log.debug(
					"Skipping Interceptor... Context [{}], Method [{}] found in exclude list.",
					context, method);

		return applyMethod;
	}

	/**
	 * The manager is the container bean registered under the name "sys".
	 */
	@Inject(value = "sys")
	public void setActionValidatorManager(ActionValidatorManager mgr) {
		this.actionValidatorManager = mgr;
	}

	public boolean isDeclarative() {
		return declarative;
	}

	public void setDeclarative(boolean declarative) {
		this.declarative = declarative;
	}
}
