package com.gk.sys.sws.core.test;

import org.springframework.test.context.junit4.AbstractJUnit4SpringContextTests;

/**
 * 将Spring与JUnit整合在一起
 * <p>
 * 1)加载Spring容器<br>
 * 2)支持直接注入Bean到测试用例<br>
 * 3)支持在整个测试类的开始前、结束后等阶段之后的回调. 
 * <p>
 */
@SuppressWarnings("deprecation")
public abstract class SpringContextTestCase  extends AbstractJUnit4SpringContextTests {
	 
	 
}
