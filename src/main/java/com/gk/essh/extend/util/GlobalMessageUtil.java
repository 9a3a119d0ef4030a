/*
 * Looks up localized message text through XWork's LocalizedTextUtil.findDefaultText, using either
 * a Locale the caller passes or the Locale of the current ActionContext. The overloads that take
 * args pass values that fill placeholders such as {0} in the resource text.
 */
package com.gk.essh.extend.util;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.util.LocalizedTextUtil;

import java.util.Locale;

/**
* @Description: 国际化工具类
*
*/
public class GlobalMessageUtil {
	
	/**
	* @Description:获取国际化信息
	* @param key 键
	* @param locale 国际化对象
	* @return
	 */
	public static String getMessage(String key,Locale locale){
		String message = LocalizedTextUtil.findDefaultText(key, locale);
		return message;
	}
	/**
	* @Description:获取国际化信息
	* @param key
	* @return
	 */
	public static String getMessage(String key){
		// Outside a request there is no ActionContext, so the overloads that use the context's
		// locale return null instead of calling getLocale on a null context.
		if(ActionContext.getContext()==null){
			return null;
		}
		Locale locale = ActionContext.getContext().getLocale();
		String message = LocalizedTextUtil.findDefaultText(key, locale);
		return message;
	}
	/**
	* @Description:获取国际化信息 ,从资源文件中获取信息的时候，不仅可以直接通过getText(key)方法获取，还可以通过设置参数的方法，动态获取相对应的值  
	* @param key blog.title={0}<br/>
	* @return
	 */
	public static String getMessage(String key,String[] args){
		if(ActionContext.getContext()==null){
			return null;
		}
		Locale locale = ActionContext.getContext().getLocale();
		String message = LocalizedTextUtil.findDefaultText(key, locale,args);
		return message;
	}
	public static String getMessage(String key,String[] args,Locale locale){
		String message = LocalizedTextUtil.findDefaultText(key, locale,args);
		return message;
	}
}
