package com.gk.sys.sws.core.mq.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * 获取资源
 */
public class ClassLoaderUtil {

	/**
	 * Returns the ClassLoader that was used to load this class.
	 */
	public static ClassLoader getClassLoader() {
		return ClassLoaderUtil.class.getClassLoader();
	}

	/**
	 * 1. if resource like "dir/resource.xml" return folder by classpath 2.
	 * extend resource like "../dir/resource.xml" return resource by extends
	 * classpath
	 * 
	 * @param relativePath
	 *            resource path
	 */
	public static InputStream getStream(String relativePath) throws MalformedURLException, IOException {
		if (!relativePath.contains("../")) {
			return getClassLoader().getResourceAsStream(relativePath);
		} else {
			return getStreamByExtendResource(relativePath);
		}
	}

	/**
	 * Opens a stream on the given URL, or returns null if the URL is null.
	 */
	public static InputStream getStream(URL url) throws IOException {
		return url != null ? url.openStream() : null;
	}

	/**
	 * resolve the resource with getResource and open a stream on it
	 * 
	 * @param relativePath
	 *            resource path
	 */
	public static InputStream getStreamByExtendResource(String relativePath) throws MalformedURLException, IOException {
		return getStream(getResource(relativePath));
	}

	/**
	 * Loads a properties file
	 * 
	 * @param resource
	 *            .properties文件路径
	 * @return
	 */
	public static Properties getProperties(String resource) {
		Properties properties = new Properties();
		try {
			properties.load(getStream(resource));
		} catch (IOException e) {
			throw new RuntimeException("couldn't load properties file '" + resource + "'", e);
		}
		return properties;
	}

	/**
	 * get absolute classpath: "file:" followed by the path of this class's
	 * code source location up to its last "/"
	 * 
	 * @return e.g. file:/E:/programfiles/apache-tomcat-5.5.20/webapps/sample/WEB-INF/classes
	 * 
	 */
	public static String getAbsoluteClassPath() {
		String path = "";
		URL sourceURL = ClassLoaderUtil.class.getProtectionDomain().getCodeSource().getLocation();
		if (sourceURL != null) {
			URL url = ClassLoaderUtil.class.getProtectionDomain().getCodeSource().getLocation();
			if (url != null) {
				path = "file:" + url.getPath().substring(0, url.getPath().lastIndexOf("/"));
			}
		}
		
		return path;
	}

	/**
	 * 1. get resource by relative path, if resource like "dir/resource.xml"
	 * return new URL("protocol:dir/resource.xml") 2. get resource by extends
	 * relative path, if resource like "../dir/resource.xml" return new
	 * URL("protocol:/absolute path/dir/resource.xml")
	 * 
	 * @return file:/E:/programfiles/apache-tomcat-5.5.20/webapps/sample/dir/resource.xml<br>
	 *         or file:/E:/programfiles/apache
	 *         -tomcat-5.5.20/webapps/sample/dir/resource.xml
	 * @exception MalformedURLException
	 */
	public static URL getResource(String relativePath) throws MalformedURLException {
		if (!relativePath.contains("../")) {
			return getClassLoader().getResource(relativePath);
		}

		String classPathAbsolutePath = getAbsoluteClassPath();
		URL resourceAbsoluteURL =  new URL(classPathAbsolutePath + relativePath.substring(2));
		return resourceAbsoluteURL;
	}

	public static void main(String[] args) throws Exception {

		System.out.println(getResource("../classes"));
		String file = "file:/D:/servers/sws_server_win32/sws-1.0.0.jar";
		URL url = new URL("file:/D:/servers/sws_server_win32");
		System.out.println(url);
		System.out.println(file.substring(0, file.lastIndexOf("/")));
		System.out.println(getResource("log4j.properties"));
	}

}
