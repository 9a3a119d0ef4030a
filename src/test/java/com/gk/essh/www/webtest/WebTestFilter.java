/*
 * Application filter built on GkFilter. It lets URLs under /guarded/open/ through the chain and
 * answers every other request as not logged in by sending it to /denied, whose servlet echoes the
 * error code and message that GkFilter supplied.
 */
package com.gk.essh.www.webtest;

import com.gk.essh.www.filter.GkFilter;
import com.gk.essh.www.filter.ResultCode;
import com.gk.essh.www.filter.url.BasicURLFilter;

import java.io.IOException;
import java.util.Collections;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 应用自己的过滤器 (继承 GkFilter): 忽略 /guarded/open/ 下的url, 其它一律按未登录应答
 */
public class WebTestFilter extends GkFilter {
	private final BasicURLFilter urlFilter = new BasicURLFilter();

	public WebTestFilter() {
		urlFilter.setIgnoreUrls(Collections.singletonList("/guarded/open/**"));
		urlFilter.setResultURL("/denied");
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		String uri = getRequestUrl(request);
		if (urlFilter.isIgnoreURL(uri)) {
			chain.doFilter(req, resp);
			return;
		}
		// The /denied result URL and the GLOBAL_NOT_LOGIN code go to excuteResult instead of the
		// chain, so the request never reaches the application.
		excuteResult(request, (HttpServletResponse) resp, urlFilter.getResultURL(uri), ResultCode.GLOBAL_NOT_LOGIN);
	}

	/** 转向的页面: 显示 GkFilter 放入请求的错误码 */
	public static class Denied extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// The encoding must be set before getWriter is called to take effect on the written
			// text.
			resp.setCharacterEncoding("UTF-8");
			resp.getWriter().write("denied " + req.getParameter("errorCode") + " " + req.getAttribute("ErrorMsg"));
		}
	}
}
