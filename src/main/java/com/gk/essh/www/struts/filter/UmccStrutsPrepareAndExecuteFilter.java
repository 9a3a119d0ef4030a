/*
 * Extends the Struts prepare-and-execute filter in two ways. At debug level it logs the parameters
 * of requests whose last URI segment starts with save, update, add or modify, then hands every
 * request to the base filter. Its init assembles the same dispatcher, static loader, prepare
 * operations and excluded patterns as the base class, but swaps in UmccExecuteOperations for
 * execution. The debug lines are prefixed with the response hash code so they can be matched with
 * the validator's per-field traces for the same request.
 */
package com.gk.essh.www.struts.filter;

import com.gk.essh.www.struts.dispatcher.ng.UmccExecuteOperations;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.dispatcher.Dispatcher;
import org.apache.struts2.dispatcher.ng.InitOperations;
import org.apache.struts2.dispatcher.ng.PrepareOperations;
import org.apache.struts2.dispatcher.ng.filter.FilterHostConfig;
import org.apache.struts2.dispatcher.ng.filter.StrutsPrepareAndExecuteFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UmccStrutsPrepareAndExecuteFilter extends
		StrutsPrepareAndExecuteFilter{
	private static final Logger LOG = LoggerFactory
			.getLogger(UmccStrutsPrepareAndExecuteFilter.class);

	public InitOperations getInitOperations() {
		return new InitOperations();
	}

	private void log(String log){
		LOG.debug(log);
	}
	
	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {
		if (LOG.isDebugEnabled()) {
			String[] uriPrefixs = { "save", "update", "add", "modify" };
			HttpServletRequest request = (HttpServletRequest) req;
			String uri = request.getRequestURI();
			// Keeps the slash, so "/app/saveUser.action" gives "/saveUser.action", and a prefix
			// match means indexOf returns 1; "/addressList" also matches "add".
			String url = uri.substring(uri.lastIndexOf("/"));
			for (int i = 0; i < uriPrefixs.length; i++) {
				String uriPrefix = uriPrefixs[i];
				if (url.indexOf(uriPrefix) == 1) {
					Enumeration enumeration = req.getParameterNames();
					StringBuilder log = new StringBuilder();
					log.append("(");
					while (enumeration.hasMoreElements()) {
						log.append("[");
						String name = enumeration.nextElement().toString();
						log.append(name).append(":");
						String[] values = req.getParameterValues(name);
						if (values != null) {
							for (int j = 0; j < values.length; j++) {
								log.append(values[j]).append(", ");
							}
						}
						log.append("]");
					}
					log.append(")");
					// Output looks like "123:([name:a, ][id:1, ])", with each value followed by a
					// comma and a space.
					log(res.hashCode() + ":" + log.toString());
				}
			}
		}
		super.doFilter(req, res, chain);
	}
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// A fresh InitOperations each call; the finally block always cleans it up, and cleans the
		// dispatcher only if initDispatcher returned one.
		InitOperations init = getInitOperations();
		Dispatcher dispatcher = null;
		try {
			FilterHostConfig config = new FilterHostConfig(filterConfig);
			init.initLogging(config);
			dispatcher = init.initDispatcher(config);
			init.initStaticContentLoader(config, dispatcher);

			prepare = new PrepareOperations(filterConfig.getServletContext(),
					dispatcher);
			// 使用自定义的执行对象
			execute = new UmccExecuteOperations(config,
					filterConfig.getServletContext(), dispatcher);

			excludedPatterns = init.buildExcludedPatternsList(dispatcher);

			postInit(dispatcher, filterConfig);
		} finally {
			if (dispatcher != null) {
				dispatcher.cleanUpAfterInit();
			}
			init.cleanup();
		}
	}
}
