/*
 * Restores per-page list settings from cookies before an action that extends BaseAction runs, and
 * passes every other action straight through. doIntercept derives a cookie key and a cookie path
 * from the servlet path. It then calls doSetSort, which reads and may rewrite the "<key>@sort"
 * cookie, and doSetLimit, which reads the "limit" cookie. Both cookie helpers URL-encode the key
 * the same way, so a key written by setCookie matches the one looked up by getCookieValue.
 */
package com.gk.essh.www.interceptor;

import com.gk.essh.util.CookieUtil;
import com.gk.essh.www.action.BaseAction;
import com.opensymphony.xwork2.ActionInvocation;
import com.sys.core.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysCookieInterceptor extends ContextMethodFilterInterceptor  {
	
    private static final long serialVersionUID = 7281650185044064188L;

    private Logger LOG = LoggerFactory.getLogger(SysCookieInterceptor.class);

    public static final String DEFAULT_ENCODING = "UTF-8"; 
    
    private String encoding=DEFAULT_ENCODING;
    
    private int expiry = 3000000;//300万秒

    
    private void doSetLimit(HttpServletRequest request,BaseAction<?> action){
    	// A numeric limit in the request wins, and the cookie is consulted only when that
    	// parameter is absent or not numeric.
    	String limitInRequest = request.getParameter("limit");
		if(!StringUtils.isNumeric(limitInRequest)){
			String limitValue = getCookieValue(request, "limit");
			if(StringUtils.isNotBlank(limitValue) && StringUtils.isNumericSpace(limitValue)){
				// Surrounding spaces are trimmed before parsing, so a cookie value of " 50 " sets
				// a limit of 50.
				int limit = Integer.parseInt(StringUtils.trim(limitValue));
				action.setLimit(limit);
			}
		}
    }
    
    private void doSetSort(HttpServletRequest request,HttpServletResponse response,BaseAction<?> action,String pathValue,String cookieKey){
    	String sortValue  = getCookieValue(request, cookieKey+"@sort");
    	// The stored value, possibly null, is handed to the action first. Whatever the action then
    	// reports as its sort is written back only when it is non-null and differs from the stored
    	// value, so an unchanged sort sends no cookie.
    	action.setSort(sortValue);
    	String newSortValue = action.getSort() == null ? null : action.getSort().toString();
    	if(newSortValue != null && !newSortValue.equals(sortValue)) {
			setCookie(response, cookieKey+"@sort", newSortValue, pathValue);
		}
    }
    
    public String doIntercept(ActionInvocation invocation) throws Exception  {
    	Object action = invocation.getAction();
    	
    	if (!(action instanceof BaseAction)) {
            return invocation.invoke();
        }
    	
    	BaseAction<?> baseAction = (BaseAction<?>)action;
    	
    	HttpServletRequest request = ServletActionContext.getRequest();
    	HttpServletResponse response = ServletActionContext.getResponse();
    	String servletPath = request.getServletPath();
    	
    	// For a servlet path of "/user/list.action" the context is "list.action" and getPathValue
    	// gives "/user". The cookie is keyed by the page and scoped to that directory, unless a
    	// non-blank "cookie-key" parameter lets several pages share one key.
    	String context = StringUtils.substring(servletPath, StringUtils.lastIndexOf(servletPath, "/")+1);
    	String cookieKey=getCookieKey(context,request.getParameter("cookie-key"));
    	//当前请求的path值
    	String pathValue=getPathValue(servletPath);
    	//1.从cookie中取排序值设置到action中,排序值变化时写回cookie
    	this.doSetSort(request, response, baseAction, pathValue, cookieKey);
    	
    	//2.请求中没有有效的limit参数时,从cookie中取limit设置到action中
    	this.doSetLimit(request, baseAction);
    	
    	return invocation.invoke();
    } 
    private String getCookieKey(String context, String cookieKey) {
    	if(StringUtils.isBlank(cookieKey)){
    		return context;
    	}else{
    		return cookieKey;
    	}
	}

	private String getPathValue(String servletPath) {
		// Only a slash after the first character splits the path, so "/list.action", or a path
		// with no slash, is returned whole.
		int lastIndexOf = StringUtils.lastIndexOf(servletPath, "/");
		if(lastIndexOf>0){
			return StringUtils.substring(servletPath, 0, lastIndexOf);
		}else{
			return servletPath;
		}
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public int getExpiry() {
		return expiry;
	}

	public void setExpiry(int expiry) {
		this.expiry = expiry;
	}
  
	
	private void setCookie(HttpServletResponse response, String key,
			 String value, String path) {
		// If the encoding name is unsupported, the warning is logged and the raw key is used;
		// getCookieValue falls back the same way.
		try{
			key = URLEncoder.encode(key,getEncoding());
		}catch (UnsupportedEncodingException e) {
			LOG.warn("URLEncoder encode fails,key={}", key);
		}
		
		CookieUtil.setCookie(response, key, value, expiry, path, null);
	}
	
	
	private String getCookieValue(HttpServletRequest request, String key) {
		try{
			key = URLEncoder.encode(key,getEncoding());
		}catch (UnsupportedEncodingException e) {
			LOG.warn("URLEncoder encode fails,key={}", key);
		}
		return CookieUtil.getCookieValue(request, key);
	} 
	
}
