/*
 * Abstract servlet filter base for subclasses that report errors with excuteResult and normalise
 * paths with getRequestUrl. excuteResult resolves an error code against the global registry and
 * sets the status and headers. It then writes a JSON body for XMLHttpRequest callers, or sends the
 * code to a result page by redirect or forward.
 */
package com.gk.essh.www.filter;

import com.gk.essh.util.ContentType;
import com.gk.essh.util.LocaleTextUtil;
import com.gk.essh.util.ServletUtil;
import com.gk.essh.util.errorcode.ErrorCode;
import com.gk.essh.util.errorcode.ErrorCodeUtil;
import com.opensymphony.xwork2.ActionContext;
import com.sys.core.util.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GkFilter implements Filter{

    private static final Logger log = LoggerFactory.getLogger(GkFilter.class);
	
	public void destroy() {
		// 不需要实现
		
	}

	
	public void init(FilterConfig filterconfig) throws ServletException {
		// 不需要实现
		
	}
	
	/**
	 * Shared by all instances: it is set on the first fallback lookup and reused afterwards, so
	 * the locale of that first request fixes the text.
	 */
	private static String opErrorText = null;
	
	private String getDefaultErrorText(){
		if(opErrorText!=null){
			return opErrorText;
		}
		Locale locale = ActionContext.getContext().getLocale();
		String tempText = LocaleTextUtil.getLocalText("errorcode.default.desc", locale.toString());
		if(StringUtils.isEmpty(tempText)){
			opErrorText = "未知错误";
		} else {
			opErrorText = tempText;
		}
		return opErrorText;
	}
	
	protected void excuteResult(HttpServletRequest request,HttpServletResponse response,String resultURL, String errorCode){
		ErrorCode ec = ErrorCodeUtil.getGlobalErrorCode(errorCode);
		// Unknown codes fall back to "otherexception"; if that is missing too, a code "0" with the
		// default text is built below.
		if(ec==null){
			ec = ErrorCodeUtil.getGlobalErrorCode("otherexception");
		}
		response.setStatus(ResultCode.EXPECT_EXCEPTION_STATUS);
		// The ErrorCode and ErrorMsg headers are set only when the code came from the registry.
		if (ec==null) {
			ec = new ErrorCode();
			ec.setCode("0");
			ec.setName(getDefaultErrorText());
		} else {
			response.setHeader("ErrorCode", ec.getCode());
			try {
				// URLEncoder encodes spaces as "+", so each "+" is swapped for %20.
				response.setHeader("ErrorMsg", URLEncoder.encode(ec.getName(), "utf-8").replace("+", "%20"));
			} catch (UnsupportedEncodingException e) {
			}
		}
		response.setHeader("LogOut", "false");
		try{
			if(request.getHeader("X-Requested-With")!=null&&request.getHeader("X-Requested-With").equalsIgnoreCase("XMLHttpRequest")){
				String result = new StringBuilder("{\"success\":false,\"errorStatus\":\"error\",\"errorCode\":\"").append(ec.getCode()).append("\"}").toString();
                ServletUtil.writeResponse(response, result, ContentType.JSON);
			}else{
				request.setAttribute("ErrorCode", ec.getCode());
				request.setAttribute("ErrorMsg", ec.getName());
				if(resultURL==null){
					resultURL="";
				}
				// With resultURL "/login.jsp" and code "E1" this gives "/login.jsp?errorCode=E1";
				// a null resultURL leaves only the query string.
				String redirectURL =resultURL + "?errorCode=" + ec.getCode();
				// URLs containing "https" go to the client as a redirect carrying code and
				// message; others are forwarded inside the application with the request attributes
				// set above.
				if(resultURL.contains("https")){
					redirectURL += "&ErrorCode=" + ec.getCode();
					redirectURL += "&ErrorMsg=" + URLEncoder.encode(ec.getName(), "utf-8");
					response.sendRedirect(redirectURL);
				} else {
					try{
						request.getRequestDispatcher(redirectURL).forward(request, response);
					} catch (Exception e){
						log.error(new StringBuilder("forward ").append(resultURL).append(",error").toString(), e);
					}
				}
			}
		}catch(IOException e1){
			log.error("write response  error", e1);
		}
	}

	protected String getRequestUrl(HttpServletRequest httpRequest) {
		String requesturl = httpRequest.getRequestURI();
		String contentPath = httpRequest.getContextPath();
		// Example: "/app/home.do;jsessionid=ABC" becomes "/app/home.do", then removing context
		// path "/app" gives "/home.do"; any text from "?" onward is kept.
		if (requesturl.contains(";jsessionid=")) {
			int start = requesturl.indexOf(";jsessionid=");
			int end = requesturl.indexOf("?");
			if (end == -1) {
				requesturl = requesturl.substring(0, start);
			} else {
				requesturl = requesturl.substring(0, start) + requesturl.substring(end);
			}
			
		}
		if(!contentPath.equals("/")){
			requesturl = requesturl.replaceFirst(contentPath, "");
		}
		return requesturl;
	}

}
