/*
 * Inherits all Apache Commons IO stream helpers and adds nothing.
 */
package com.sys.core.util;

public class IOUtils extends org.apache.commons.io.IOUtils {

}
