package com.sys.core.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 类名:  ResourceUtils
 * 描述:  扩展{@link org.springframework.util.ResourceUtils}
 */
public class ResourceUtils extends org.springframework.util.ResourceUtils {

	/**
	 * 打开资源的输入流, 路径可以是 classpath:xxx、file:xxx、URL 或文件路径
	 * @param resourcePath
	 * @return
	 * @throws IOException 资源不存在或无法打开时
	 */
	public static InputStream getInputStreamForPath(String resourcePath) throws IOException {
		return getURL(resourcePath).openStream();
	}
}
