/*
 * Supplies validators through xwork's default factory, wired with the "sys" validator file parser,
 * and hands each created SysStrutsValidator the full parameter map of its config.
 */
package com.gk.essh.www.validator;

import com.opensymphony.xwork2.ObjectFactory;
import com.opensymphony.xwork2.inject.Inject;
import com.opensymphony.xwork2.validator.DefaultValidatorFactory;
import com.opensymphony.xwork2.validator.Validator;
import com.opensymphony.xwork2.validator.ValidatorConfig;
import com.opensymphony.xwork2.validator.ValidatorFileParser;

/**
 * <li>使用系统的校验器工厂代理，作为xwork的校验器工厂, 在这处理参数信息的传播
 * 通过SysValidatorBuilder可以根据vtype信息来获取SysValidator实现
 */
public class SysValidatorFactory extends DefaultValidatorFactory {
	@Inject
	public SysValidatorFactory(@Inject ObjectFactory objectFactory,
			@Inject("sys") ValidatorFileParser fileParser) {
		super(objectFactory, fileParser);

	}

	@Override
	public Validator getValidator(ValidatorConfig cfg) {
		Validator validator = super.getValidator(cfg);
		// Other validator types get no extra parameters, and the instanceof check keeps the cast
		// from failing for them.
		if (validator instanceof SysStrutsValidator) {
			((SysStrutsValidator) validator).setParams(cfg.getParams());
		}
		return validator;
	}

}
