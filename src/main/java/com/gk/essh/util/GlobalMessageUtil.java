/*
 * Looks up localized message text through Struts' LocalizedTextUtil. The locale is either passed
 * in or taken from the current thread's ActionContext. The overloads that read the ActionContext
 * return null when the thread has none, while the explicit-locale overloads work on any thread.
 */
package com.gk.essh.util;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.util.LocalizedTextUtil;

import java.util.Locale;

/**
 * <b>Class name：</b> GlobalMessageUtil.java<br>
 * <b>Describing：</b> 注意：<strong>多线程环境下调用了</strong>如通过Struts配置的task就不能用这个类，否则通过properties配置的国际化资源文件，线程中的locale都为English，因为 multi-threaded 多线程的locale都是default的locale<br>
 */
public class GlobalMessageUtil {


	/**只有自定义的标签才可以使用该方法从资源文件中取出国际化信息<br>
	 * 自定义的sysControl等标签属性可以使用${name}从资源文件中取值<br>
	 * 如 message('messageInfo')和getMessage('messageInfo')*/ 
	   public static String getMessage(String name,Locale local){
		// Uses exactly the locale given, so it needs no ActionContext.
		String target = LocalizedTextUtil.findDefaultText( name, local);  
		return target; 
	}
	
	/*可以从jsp和ftl模板中通过#getMessage/ ${message('xxInfo')}直接取出资源文件信息
	 * 标签自定义的sysControl等属性要使用该方法需要将属性值套入 ${xxxProp?getMessage()}，或 ${xxxProp?message()}
	      资源文件以国际化格式命名如messageInfo_en_US.properties、messageInfo_zh_CN.properties
	       配置文件中struts.custom.i18n.resources=messageInfo
	 */
	public static String getMessage(String name){
	    // Threads outside an action, such as background tasks, have no context, so this returns
	    // null instead of failing on getLocale.
	    if(ActionContext.getContext()==null){
	        return null;
        }
		Locale locale = ActionContext.getContext().getLocale();
		String target = LocalizedTextUtil.findDefaultText( name, locale);  
		return target; 
	}
	
	/**
	 * 只有自定义的标签才可以使用该方法从资源文件中取出国际化信息 ,自定义的sysControl等标签属性可以使用${name}从资源文件中取值 如 message(['messageInfo']) 
	 * 如 message(['messageInfo1','messageInfo2'])
	 */
	public static String getMessage(String name,String[] args){
	    if(ActionContext.getContext()==null){
            return null;
        }
		Locale locale = ActionContext.getContext().getLocale();
		// The args are supplied to the message pattern found for name.
		String target = LocalizedTextUtil.findDefaultText( name, locale, args);  
		return target; 
	}
	/**
	 * The explicit-locale form for callers outside a request thread that still need arguments
	 * filled in.
	 */
	public static String getMessage(String name,String[] args,Locale local){
		String target = LocalizedTextUtil.findDefaultText( name, local, args);  
		return target; 
	}
}
