/*
 * Works out and caches three filesystem paths: the classpath root from the class loader, the web
 * application root two directories above it, and an images folder under that root.
 */
package com.gk.essh.util;

import com.sys.core.util.StringUtils;

import java.io.File;
import java.net.URISyntaxException;

/**
 * <b>Class name：</b> SystemPathUtil.java<br>
 * <b>Describing：</b> 得到当前web服务器配置路径，如配置类路径/web应用跟路径<br>
 */
public class SystemPathUtil {
	private static String htmlRoot="";
	private static String classRoot="";
	private static String imageRoot="";

	public static String getHtmlRoot() {
		// An empty htmlRoot means the paths are not computed yet. Every getter tests it because
		// initpath fills all three at once.
		if(StringUtils.isEmpty(htmlRoot)){
			initpath();
		}
		return htmlRoot;
	}	
	public static String getClassRoot() {
		if(StringUtils.isEmpty(htmlRoot)){
			initpath();
		}
		return classRoot;
	}	
	
	public static String getImageRoot() {
		if(StringUtils.isEmpty(htmlRoot)){
			initpath();
		}
		return imageRoot;
	}	
	
	private static void initpath(){
		try {
			classRoot=SystemPathUtil.class.getClassLoader().getResource("").toURI().getPath();
		} catch (URISyntaxException e) {
			classRoot=SystemPathUtil.class.getClassLoader().getResource("").getPath();
		}
		
		//classes目录向上两级为web应用根目录
		File classFile=new File(classRoot);
		// For example, a class root of /app/WEB-INF/classes/ gives /app.
		File rootFile=classFile.getParentFile().getParentFile();
		
		htmlRoot=rootFile.getAbsolutePath();
		
		imageRoot=htmlRoot+"/static/images";		
	}
}
