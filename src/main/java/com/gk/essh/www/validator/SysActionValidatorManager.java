/*
 * Builds XWork field validators for an action class, alias and method from the validation XML
 * files along the class hierarchy, using the factory and file parser injected under the name
 * "sys". getValidators caches the parsed configs per class, alias and method. It then creates
 * fresh Validator instances bound to the current ValueStack on every call. buildValidatorConfigs
 * walks from the topmost superclass down, and loadFile hands each file it finds to the parser
 * together with the method name, so per-method rules are filtered at parse time.
 */
package com.gk.essh.www.validator;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.inject.Inject;
import com.opensymphony.xwork2.util.ClassLoaderUtil;
import com.opensymphony.xwork2.util.ValueStack;
import com.opensymphony.xwork2.validator.DefaultActionValidatorManager;
import com.opensymphony.xwork2.validator.Validator;
import com.opensymphony.xwork2.validator.ValidatorConfig;
import com.opensymphony.xwork2.validator.ValidatorFactory;
import com.opensymphony.xwork2.validator.ValidatorFileParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <li>系统的校验管理器(名称 sys, 由 SysValidationInterceptor 注入): 使用名称为 sys 的校验器工厂(SysValidatorFactory)
 * 和校验文件解析器(SysValidatorFileParser); 类及其父类的 &lt;Action&gt;-validation.xml、&lt;Action&gt;-&lt;别名&gt;-validation.xml
 * 按当前方法解析, 即 &lt;validator method="method1,method2"&gt; 中的字段只校验这些方法
 */
public class SysActionValidatorManager extends DefaultActionValidatorManager {
	private static final Logger LOG = LoggerFactory.getLogger(SysActionValidatorManager.class);

	private final Map<String, List<ValidatorConfig>> validatorCache = Collections
			.synchronizedMap(new HashMap<String, List<ValidatorConfig>>());

	private ValidatorFactory validatorFactory;

	private ValidatorFileParser validatorFileParser;

	@Override
	@Inject("sys")
	public void setValidatorFactory(ValidatorFactory fac) {
		super.setValidatorFactory(fac);
		// The factory is kept here as well as passed to the parent, so getValidators and loadFile
		// use the same instance the parent holds.
		this.validatorFactory = fac;
	}

	@Override
	@Inject("sys")
	public void setValidatorFileParser(ValidatorFileParser parser) {
		super.setValidatorFileParser(parser);
		this.validatorFileParser = parser;
	}

	@Override
	public synchronized List<Validator> getValidators(Class clazz, String context, String method) {
		// The method is part of the key because the parsed configs depend on it. The same class
		// and alias with methods save and update get separate entries.
		String validatorKey = buildValidatorKey(clazz, context) + "!" + method;
		List<ValidatorConfig> cfgs = validatorCache.get(validatorKey);
		if (cfgs == null) {
			// An empty result is cached too, so classes without validation files are not searched
			// again.
			cfgs = buildValidatorConfigs(clazz, context, method);
			validatorCache.put(validatorKey, cfgs);
		}
		// Validators are created per call because each one is bound to the ValueStack of the
		// current ActionContext.
		ValueStack stack = ActionContext.getContext().getValueStack();
		List<Validator> validators = new ArrayList<Validator>(cfgs.size());
		for (ValidatorConfig cfg : cfgs) {
			Validator validator = validatorFactory.getValidator(cfg);
			validator.setValidatorType(cfg.getType());
			validator.setValueStack(stack);
			validators.add(validator);
		}
		return validators;
	}

	private List<ValidatorConfig> buildValidatorConfigs(Class<?> clazz, String context, String method) {
		List<ValidatorConfig> cfgs = new ArrayList<ValidatorConfig>();
		// Recursion ends at Object or at a null superclass, as for interfaces.
		if (clazz == null || clazz == Object.class) {
			return cfgs;
		}
		// Superclass configs come first, so parent rules precede the subclass's. Within each
		// class, the plain file comes before the alias file.
		cfgs.addAll(buildValidatorConfigs(clazz.getSuperclass(), context, method));
		String fileName = clazz.getName().replace('.', '/');
		cfgs.addAll(loadFile(fileName + VALIDATION_CONFIG_SUFFIX, clazz, method));
		if (context != null) {
			cfgs.addAll(loadFile(fileName + "-" + context + VALIDATION_CONFIG_SUFFIX, clazz, method));
		}
		return cfgs;
	}

	private List<ValidatorConfig> loadFile(String fileName, Class<?> clazz, String method) {
		URL fileUrl = ClassLoaderUtil.getResource(fileName, clazz);
		// A missing file contributes no configs. A file that fails to read is logged and also
		// contributes none.
		if (fileUrl == null) {
			return Collections.emptyList();
		}
		InputStream is = null;
		try {
			is = fileUrl.openStream();
			return validatorFileParser.parseActionValidatorConfigs(validatorFactory, is, method);
		} catch (IOException e) {
			LOG.error("Unable to load validation file " + fileName, e);
			return Collections.emptyList();
		} finally {
			IOUtils.closeQuietly(is);
		}
	}
}
