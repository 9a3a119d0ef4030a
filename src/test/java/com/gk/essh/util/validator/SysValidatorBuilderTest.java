/*
 * Builds validators with SysValidatorBuilder from a vtype name, with or without a params map, and
 * checks which values pass and which message key each rule reports.
 */
package com.gk.essh.util.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

/**
 * SysValidatorBuilder 按 config.xml 的 vtype 名称构造的正则、手机、电话、IP或域名校验规则
 */
public class SysValidatorBuilderTest {

	/**
	 * Builds and applies a validator in one step; params may be null for rules that need none.
	 */
	private static boolean valid(String vtype, Map<String, Object> params, String value) {
		return SysValidatorBuilder.buildValidator(vtype, params).validate(value);
	}

	@Test
	public void regexRuleMatchesTheWholeTrimmedValue() {
		Map<String, Object> params = Collections.<String, Object> singletonMap("expression", "[a-z]+");
		// The surrounding spaces are ignored, while "abc1" fails because the whole value must
		// match [a-z]+.
		assertTrue(valid("regex", params, " abc "));
		SysValidator validator = SysValidatorBuilder.buildValidator("regex", params);
		assertFalse(validator.validate("abc1"));
		assertEquals("validator.regex", validator.getMessageKey());
	}

	@Test
	public void mobileAndTelRulesKeepTheirOwnMessages() {
		assertTrue(valid("mobile", null, "13812345678"));
		// Ten digits fail where eleven pass.
		assertFalse(valid("mobile", null, "1381234567"));
		assertTrue(valid("tel", null, "0571-88886666"));
		assertTrue(valid("tel", null, "88886666"));
		assertTrue(valid("tel", null, "010-88886666"));
		SysValidator tel = SysValidatorBuilder.buildValidator("tel");
		assertFalse(tel.validate("571-8888666"));
		assertEquals("validator.tel", tel.getMessageKey());
	}

	@Test
	public void ipDomainRuleTakesAnAddressOrADomainName() {
		assertTrue(valid("ipDomain", null, "10.0.0.1"));
		assertTrue(valid("ipDomain", null, "www.gk-tech.com"));
		// 300 is outside 0 to 255, so the value is neither a valid address nor accepted as a
		// domain.
		assertFalse(valid("ipDomain", null, "300.1.1.1"));
		assertFalse(valid("ipDomain", null, "-gk.com"));
		SysValidator validator = SysValidatorBuilder.buildValidator("ipDomain");
		assertFalse(validator.validate("gk..com"));
		assertEquals("validator.ip_domain", validator.getMessageKey());
	}
}
