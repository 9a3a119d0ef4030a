package com.sys.core.util;

import java.io.File;
import java.net.URL;

import com.gk.sys.sws.core.mq.util.ClassLoaderUtil;

/**
 * 
 * 类名:  FileUtils
 * 描述:  扩展{@link org.apache.commons.io.FileUtils}
 */
public class FileUtils extends org.apache.commons.io.FileUtils {

	/**
	 * 取类路径下的文件
	 * @param path 类路径下的相对路径, 如 system.properties
	 * @return 文件不存在(或不在文件系统上)时返回null
	 */
	public static File loadFromClassPath(String path) {
		URL url = ClassLoaderUtil.getClassLoader().getResource(path);
		if (url == null) {
			return null;
		}
		return toFile(url);
	}
}
