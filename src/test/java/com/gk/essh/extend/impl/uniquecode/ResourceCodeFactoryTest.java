/*
 * Calls the static ResourceCodeFactory methods with each registered generator type and compares
 * the returned codes. Every test builds its organisation codes, unit codes and serial items from
 * run, so the serials kept in the database start at 1 on each run. The tests also cover an unknown
 * type, too few arguments, an argument the database function refuses, and a second registration of
 * an existing type.
 */
package com.gk.essh.extend.impl.uniquecode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.gk.sys.sws.core.test.SpringContextTestCase;

import org.junit.Test;
import org.springframework.test.context.ContextConfiguration;

/**
 * 全局唯一编码: 程序注册的各生成器 (select 调用与 {CALL} 调用) 经 sql/postgresql/resource-code.sql 的函数取号,
 * 流水号保存在表 sys_resource_sequence 中. 每次运行用新的组织编码/序列项, 流水号从1开始.
 */
@ContextConfiguration(locations = "classpath:applicationContext.xml")
public class ResourceCodeFactoryTest extends SpringContextTestCase {

	/**
	 * For example, nanoTime % 100000000 = 4567 gives 100004567, and dropping the leading 1 leaves
	 * "00004567", so run is always eight digits.
	 */
	private final String run = String.valueOf(System.nanoTime() % 100000000L + 100000000L).substring(1);

	@Test
	public void gb28181CodesFromEveryGeneratorShareOneIncreasingSerial() {
		String org = run;
		// A GB28181 code is the 8-digit org, "00", the 3-digit type, "0" and a 6-digit serial,
		// which makes 20 characters.
		String prefix = org + "00" + "132" + "0";
		// Different generators for the same org and type draw from one serial, giving 1, 2 and 3
		// in turn.
		assertEquals(prefix + "000001", ResourceCodeFactory.createResourceCode("GB28181", org, "132"));
		assertEquals(prefix + "000002", ResourceCodeFactory.createResourceCode("GB28181.CALL", org, "132"));
		assertEquals(prefix + "000003", ResourceCodeFactory.createResourceCode("GB28181.KINGBASE", org, "132"));
		// The count form returns the next two serials as an array.
		assertArrayEquals(new String[] { prefix + "000004", prefix + "000005" },
				ResourceCodeFactory.createResourceCode("GB28181", 2, new Object[] { org, "132" }));
		// 默认类别取 [resource-code-generator] default (GB28181); 其它类型编码各有流水号
		assertEquals(prefix + "000006", ResourceCodeFactory.createResourceCode(new Object[] { org, "132" }));
		// A new type code, 111, starts its own serial at 000001.
		assertEquals(org + "00" + "111" + "0" + "000001", ResourceCodeFactory.createResourceCode("GB28181", org, "111"));
		// 短的组织编码右补0为8位中心编码
		String shortOrg = run.substring(0, 4);
		// A 4-digit org is padded with four zeros, so the code is still 20 characters long.
		String code = ResourceCodeFactory.createResourceCode("GB28181", shortOrg, "500");
		assertEquals(20, code.length());
		assertEquals(shortOrg + "0000" + "00" + "500" + "0", code.substring(0, 14));
	}

	@Test
	public void db33AndSerialNumbers() {
		String unit = "33" + run;
		// A DB33 code is the unit, two 2-digit arguments and a 6-digit serial, and the pair 01/03
		// gets its own serial.
		assertEquals(unit + "01" + "02" + "000001", ResourceCodeFactory.createResourceCode("DB33", unit, "01", "02"));
		assertArrayEquals(new String[] { unit + "0102000002", unit + "0102000003" },
				ResourceCodeFactory.createResourceCode("DB33.CALL", 2, new Object[] { unit, "01", "02" }));
		assertEquals(unit + "0103000001", ResourceCodeFactory.createResourceCode("DB33", unit, "01", "03"));

		String item = "device" + run;
		// SERIAL returns the bare number as a string.
		assertEquals("1", ResourceCodeFactory.createResourceCode("SERIAL", item));
		assertArrayEquals(new String[] { "2", "3" }, ResourceCodeFactory.createResourceCode("SERIAL.CALL", 2, new Object[] { item }));
		// The static getSerialNumber call continues the same item's sequence, giving 4.
		assertEquals("4", SerialNumberGeneratorPostgresql.getSerialNumber(item));
	}

	@Test
	public void refusesUnknownTypesMissingArgumentsAndASecondRegistration() throws Exception {
		try {
			// An unregistered type is refused with an IllegalArgumentException.
			ResourceCodeFactory.createResourceCode("NOSUCH", "33010000", "132");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			// DB33 given two arguments instead of three is refused in the same way.
			ResourceCodeFactory.createResourceCode("DB33", "3301", "01");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// 数据库函数拒绝的参数 (类型编码须3位): 生成器记录警告并返回 null
		assertEquals(null, ResourceCodeFactory.createResourceCode("GB28181", run, "13"));
		// GB28181 is already registered, so registering it again throws, whichever generator is
		// offered.
		try {
			ResourceCodeFactory.registGenerator("GB28181", applicationContext.getBean("db33ResourceCodeGenerator",
					IResourceCodeGenerator.class));
			fail();
		} catch (GeneratorRegistedException expected) {
		}
	}
}
