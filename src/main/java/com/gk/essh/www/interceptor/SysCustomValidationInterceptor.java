/*
 * Runs programmatic validation before an action and short-circuits to an input result when the
 * action reports errors. doIntercept calls doBeforeInvocation for Validateable actions, which runs
 * the matching validate/validateDo prefix method and then validate(). Afterwards it checks
 * hasErrors() on ValidationAware actions. The result name returned on errors depends on whether
 * isAjaxRequest() sees an XMLHttpRequest header or the "_ajax_submit" flag, unless the action
 * supplies its own name through ValidationWorkflowAware.
 */
package com.gk.essh.www.interceptor;

import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.Validateable;
import com.opensymphony.xwork2.ValidationAware;
import com.opensymphony.xwork2.interceptor.PrefixMethodInvocationUtil;
import com.opensymphony.xwork2.interceptor.ValidationWorkflowAware;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysCustomValidationInterceptor extends ContextMethodFilterInterceptor{

	private Logger LOG = LoggerFactory.getLogger(SysCustomValidationInterceptor.class);
    private static final long serialVersionUID = 7281650185044064188L;
    
    private boolean programmatic = true;
    
    /**
     * Result name used for non-Ajax requests that have errors; it stays null unless configured.
     */
    private String inputJspResultName;
    private String inputResultName = Action.INPUT;
    
    private boolean alwaysInvokeValidate = true;
    
    private static final String VALIDATE_PREFIX = "validate";
    private static final String ALT_VALIDATE_PREFIX = "validateDo";
    
    private boolean isAjaxRequest(){
    	HttpServletRequest request = ServletActionContext.getRequest();
    	// With no current servlet request, the call counts as non-Ajax.
    	if(request == null) return false;
    	
    	if(request.getHeader("X-Requested-With") != null &&
    			request.getHeader("X-Requested-With").equalsIgnoreCase("XMLHttpRequest")){
    		return true;
    	}
    	
    	String ajaxSubmit = request.getParameter("_ajax_submit");
    	if("1".equals(ajaxSubmit)){
    		return true;
    	}
    	return false;
    }
    
    public String doIntercept(ActionInvocation invocation) throws Exception {
        Object action = (invocation.getAction());

        // With programmatic set to false, no validation method runs and errors are not checked
        // here at all.
        if (!programmatic) {
            return invocation.invoke();
        }

        if (action instanceof Validateable) {
            doBeforeInvocation(invocation, (Validateable) action);
        } 
        
        if (action instanceof ValidationAware) {
            ValidationAware validationAwareAction = (ValidationAware) action;
            if(!validationAwareAction.hasErrors()){
            	// With no errors the action proceeds; with errors it is never invoked and the
            	// chosen result name is returned instead.
            	return invocation.invoke();
        	}else{
        		if (LOG.isDebugEnabled()) {
                    LOG.debug("Errors on action "
                        + validationAwareAction + ", returning result name 'input'");
                }
        		String resultName = null;
        		if(isAjaxRequest()){
        			resultName = inputResultName;
        		}else{
        			resultName = inputJspResultName;
        		}
        		
        		// An action implementing ValidationWorkflowAware overrides both configured names,
        		// even for Ajax requests.
        		if (action instanceof ValidationWorkflowAware) {
                    resultName = ((ValidationWorkflowAware) action).getInputResultName();
                }
        		
                return resultName;
        	}
        }
        return invocation.invoke();
    }

    private void doBeforeInvocation(ActionInvocation invocation, Validateable validateable) throws Exception {
        Exception e = null;

        try {
            // For a target method save(), this looks for validateSave() and then validateDoSave()
            // and invokes the first one that exists.
            PrefixMethodInvocationUtil.invokePrefixMethod(invocation,new String[] {VALIDATE_PREFIX,ALT_VALIDATE_PREFIX});
        } catch (Exception exception) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("an exception occured while executing the prefix method",
                    exception);
            }
            // The exception is held so that validate() still runs; it is rethrown only afterwards.
            e = exception;
        }

        if (alwaysInvokeValidate) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Invoking validate() on action "
                    + validateable);
            }

            validateable.validate();
        }

        if (e != null) {
            throw e;
        }
    }
    
    public void setProgrammatic(boolean programmatic) {
        this.programmatic = programmatic;
    }
    
    public void setAlwaysInvokeValidate(String alwaysInvokeValidate) {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so any other text,
        // including null, turns the general validate() call off.
        this.alwaysInvokeValidate = Boolean.parseBoolean(alwaysInvokeValidate);
    }
    
    public void setInputResultName(String inputResultName) {
        this.inputResultName = inputResultName;
    }
    
    public void setInputJspResultName(String inputJspResultName) {
		this.inputJspResultName = inputJspResultName;
	}
}
