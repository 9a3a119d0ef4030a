/*
 * Reads an action's validation XML with dom4j and turns each field element into one validator
 * config of type "sys", holding the field name, all of the field's attributes and a vtype list.
 * When a method name is given, fields under validator elements listing that method are added
 * first, then the root's own fields, so root-level fields apply to every method. Each instance
 * builds its reader once, with external entity and DTD loading switched off where the parser
 * supports it.
 */
package com.gk.essh.www.validator;

import com.opensymphony.xwork2.config.ConfigurationException;
import com.opensymphony.xwork2.validator.DefaultValidatorFileParser;
import com.opensymphony.xwork2.validator.ValidatorConfig;
import com.opensymphony.xwork2.validator.ValidatorFactory;
import com.sys.core.util.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * <li>通过实现ValidatorFileParser接口,增强方法校验功能,形如：
 * <validator method="method1,method2" ....>
 */
public class SysValidatorFileParser extends DefaultValidatorFileParser {
	private static final Logger LOG = LoggerFactory
			.getLogger(SysValidatorFileParser.class);
	private SAXReader reader = createReader();

	private static SAXReader createReader() {
		SAXReader saxReader = new SAXReader();
		try {
			// 禁止解析外部实体
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// An unsupported feature is only logged, so the reader is still returned and parsing
			// goes on with its defaults.
			LOG.warn("validator xml reader feature not supported:", e);
		}
		return saxReader;
	}

	public List<ValidatorConfig> parseActionValidatorConfigs(
			ValidatorFactory validatorFactory, InputStream is, String method) {
		List<ValidatorConfig> validatorCfgs = new ArrayList<ValidatorConfig>();
		Document doc = null;
		try {
			doc = reader.read(is);
		} catch (DocumentException e) {
			LOG.error("validator xml parse error:", e);
			throw new ConfigurationException("validator xml parse error", e);
		}
		if (doc == null) {
			return validatorCfgs;
		}
		Element element = doc.getRootElement();
		if (element == null) {
			return validatorCfgs;
		}
		// A blank method skips the method-specific blocks, so only root-level fields are returned.
		if (StringUtils.isNotBlank(method)) {
			// contains() is a substring match, so method "save" also selects method="saveAll"; the
			// comma-wrapped check below drops such matches. Example: "save,update" becomes
			// ",save,update,", which contains ",save," but not ",sav,".
			List<Element> newElementList = element
					.selectNodes("validator[contains(@method,'" + method + "')]");
			Iterator<Element> iterator = newElementList.iterator();
			while (iterator.hasNext()) {
				Element newElement = iterator.next();
				String methods = newElement.attributeValue("method");
				// 校验 method 是否存在
				if (!StringUtils.contains(","+methods+",", ","+method+",")) {
					continue;
				}
				addValidatorConfigs(validatorFactory, validatorCfgs,
						newElement);

			}
		}
		addValidatorConfigs(validatorFactory, validatorCfgs, element);
		return validatorCfgs;
	}

	private void addValidatorConfigs(ValidatorFactory validatorFactory,
			List<ValidatorConfig> validatorCfgs, Element element) {
		List<Element> fieldNodes = element.selectNodes("field");
		for (int i = 0; i < fieldNodes.size(); i++) {
			Element fieldElement = fieldNodes.get(i);
			String fieldName = fieldElement.attributeValue("name");
			Map<String, Object> extraParams = new HashMap<String, Object>();
			extraParams.put("fieldName", fieldName);
			addValidatorConfigs(validatorFactory, fieldElement, extraParams,
					validatorCfgs);
		}
	}

	/**
	 * Attribute names that trigger the "default" vtype; any one of them on a field element adds
	 * it.
	 */
	List<String> DEFAULT_VALIDATOR = Collections.unmodifiableList(Arrays.asList(
			"required", "minLength", "maxLength"));

	private void addValidatorConfigs(ValidatorFactory factory,
			Element validatorElement, Map<String, Object> extraParams,
			List<ValidatorConfig> validatorCfgs) {

		String validatorTypes = validatorElement.attributeValue("vtype");
		// The copy leaves the caller's map untouched; attribute values are put afterwards, so an
		// attribute named fieldName would replace the field name.
		Map<String, Object> params = new HashMap<String, Object>(extraParams);
		List<Attribute> namedNodeMap = validatorElement.attributes();

		boolean isAddDefault = false;
		for (int i = 0; i < namedNodeMap.size(); i++) {
			Attribute node = namedNodeMap.get(i);
			params.put(node.getName(), node.getValue());
			if (DEFAULT_VALIDATOR.contains(node.getName())) {
				isAddDefault = true;
			}
		}
		// Example: required="true" with vtype="email" gives "default,email"; required alone gives
		// "default"; with none of the three attributes the vtype stays as written, or null.
		if (isAddDefault) {
			if (StringUtils.isBlank(validatorTypes)) {
				validatorTypes = "default";
			} else {
				validatorTypes = "default," + validatorTypes;
			}
		}
		params.put("vtype", validatorTypes);
		try {
			// Only checks that a "sys" validator type is registered; if it is missing, a
			// ConfigurationException names the element.
			factory.lookupRegisteredValidatorType("sys");
		} catch (IllegalArgumentException ex) {
			throw new ConfigurationException(
					"Invalid validation type: " + validatorElement);
		}
		ValidatorConfig.Builder vCfg = new ValidatorConfig.Builder(
				"sys").addParams(params)
				.shortCircuit(true);
		// 去除默认校验信息
		vCfg.defaultMessage("");
		validatorCfgs.add(vCfg.build());
	}

}
