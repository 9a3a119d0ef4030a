/*
 * Lets Struts serve only /baseui/ resources, stripping that prefix before lookup, and keeps the
 * last parsed package string so later instances reuse its path prefixes.
 */
package com.gk.essh.www.struts.dispatcher;

import java.util.List;

import org.apache.struts2.dispatcher.DefaultStaticContentLoader;

/**
 * 处理页面加载,主要是对不存在项目中的一些静态资源文件进行处理
 */
public class UmccStaticContentLoader extends DefaultStaticContentLoader {
	private static String PACKAGES=null;
	public UmccStaticContentLoader(){
		super();
		if(null!=PACKAGES){
			pathPrefixes=super.parse(PACKAGES);
		}
	}
	
	@Override
	public boolean canHandle(String resourcePath) {
		if(resourcePath==null){
			return false;
		}
		//处理baseui文件前缀由于struts中找不到资源，所以需要进行处理，前缀为baseui的一律返回true
		if(serveStatic&&resourcePath.startsWith("/baseui/")){
			return true;
		}
		return false;
	}
	
	@Override
	protected String cleanupPath(String path) {
		//去掉struts加载资源的前缀
		if(path!=null&&path.length()>7){
			// Strips seven characters, the length of "/baseui", so "/baseui/a.js" becomes "/a.js".
			return path.substring(7);
		}
		return path;
	}
	
	@Override
	protected List<String> parse(String packages) {
		// Stored statically; the constructor re-parses it for instances created afterwards.
		PACKAGES=packages;
		return super.parse(packages);
	}

}
