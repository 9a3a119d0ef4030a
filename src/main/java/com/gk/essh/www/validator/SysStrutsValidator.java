/*
 * Runs the system validator types named in vtype against one field inside xwork validation, then
 * calls an optional named check on the validated object. Field values come from the current HTTP
 * request parameters rather than from the object. The same lookup is handed to each built
 * validator through a StrutsSysFieldWatcher so it can read other fields. Failures are reported as
 * field errors using each validator's own message key.
 */
package com.gk.essh.www.validator;

import com.gk.essh.util.validator.IWatcherContext;
import com.gk.essh.util.validator.SysFieldWatcher;
import com.gk.essh.util.validator.SysValidator;
import com.gk.essh.util.validator.SysValidatorBuilder;
import com.opensymphony.xwork2.validator.ValidationException;
import com.opensymphony.xwork2.validator.validators.FieldValidatorSupport;
import com.sys.core.util.InvokeUtils;
import com.sys.core.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <li>使用系统的校验器工具类进行校验,直接在xwork校验器中，对输入数据进行校验.
 */
public class SysStrutsValidator extends FieldValidatorSupport implements
		IWatcherContext {
	private static final Logger LOG = LoggerFactory
			.getLogger(SysStrutsValidator.class);
	private String vtype;
	private Map<String, Object> params;
	private String check;

	/**
	 * Reflection failures from the named check are only logged, not rethrown, so they do not stop
	 * validation.
	 */
	private void validateCheck(Object object) {
		if (StringUtils.isBlank(check)) {
			return;
		}
		try {
			InvokeUtils.invoke(object, check);
		} catch (IllegalArgumentException e) {
			LOG.error("InvokeUtils.invoke IllegalArgumentException{}", check);
			LOG.error("InvokeUtils.invoke IllegalArgumentException", e);
		} catch (IllegalAccessException e) {
			LOG.error("InvokeUtils.invoke IllegalAccessException{}", check);
			LOG.error("InvokeUtils.invoke IllegalAccessException", e);
		} catch (InvocationTargetException e) {
			LOG.error("InvokeUtils.invoke InvocationTargetException{}", check);
			LOG.error("InvokeUtils.invoke InvocationTargetException", e);
		}
	}

	@Override
	public void validate(Object object) throws ValidationException {
		String fieldName = getFieldName();
		Object o = getFieldValueByName(fieldName, object);
		String val = null;
		if (o != null) {
			val = o.toString();
		}

		// 用于增强 方法级 validator校验

		if (StringUtils.isBlank(vtype)) {
			// 未指定任何vtype 直接跳过
			validateCheck(object);
			return;
		}
		// Tokens are comma-separated and trimmed, so "required, email" yields "required" then
		// "email"; blank tokens and tokens the builder returns null for are skipped.
		StringTokenizer stk = new StringTokenizer(vtype, ",");
		while (stk.hasMoreTokens()) {
			String v = StringUtils.trimToNull(stk.nextToken());
			if (v == null) {
				continue;
			}
			SysFieldWatcher sysFieldWatcher = new StrutsSysFieldWatcher(this,
					object);
			SysValidator validator = SysValidatorBuilder.buildValidator(v,
					params, sysFieldWatcher);
			if (validator == null) {
				continue;
			}

			if (!validator.validate(val)) {
				// messageKey is set just for this error so addFieldError reports the validator's
				// message, then cleared so it does not carry over to later errors.
				messageKey = validator.getMessageKey();
				addFieldError(fieldName, validator);
				messageKey = null;
				// 如果指定 shortCircuit 那么就指定一旦这里发生错误 就不能继续其它校验
				if (validator.isShortCircuit()) {
					// Returning here also skips the check method.
					return;
				}

			}
		}
		// 继续执行自定义的check方法
		validateCheck(object);

	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public String getVtype() {
		return vtype;
	}

	public void setVtype(String vtype) {
		this.vtype = vtype;
	}

	public String getCheck() {
		return check;
	}

	public void setCheck(String check) {
		this.check = check;
	}

	public Object getFieldValueByName(String name, Object object) {
		String[] result = ServletActionContext.getRequest()
				.getParameterValues(name);
		// 添加trace记录,以便发现疑难问题
		if (LOG.isDebugEnabled()) {
			StringBuilder log = new StringBuilder();
			log.append(ServletActionContext.getResponse().hashCode())
					.append("-[");
			log.append(name).append(":");
			if (result == null) {
				log.append("is null");
			} else {
				log.append("'").append(StringUtils.join(result)).append("'");
			}
			log.append("]");
			LOG.debug(log.toString());
		}
		// Only the first value is used; a missing or empty parameter gives null, and the object
		// argument is not read.
		if (result == null || result.length < 1) {
			return null;
		} else {
			return result[0];
		}
	}

}
