package com.sys.core.util;

/**
 * 
 * 类名:  BeanUtils
 * 描述:  扩展{@link org.apache.commons.beanutils.BeanUtils}
 */
public class BeanUtils extends org.apache.commons.beanutils.BeanUtils {

}
