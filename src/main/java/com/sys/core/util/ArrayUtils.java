package com.sys.core.util;

/**
 * Inherits all Apache Commons Lang array helpers and adds nothing.
 */
public class ArrayUtils extends org.apache.commons.lang.ArrayUtils {

}
