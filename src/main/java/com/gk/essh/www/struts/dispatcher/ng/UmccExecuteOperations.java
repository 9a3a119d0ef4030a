package com.gk.essh.www.struts.dispatcher.ng;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.RequestUtils;
import org.apache.struts2.dispatcher.Dispatcher;
import org.apache.struts2.dispatcher.StaticContentLoader;
import org.apache.struts2.dispatcher.ng.ExecuteOperations;
import org.apache.struts2.dispatcher.ng.HostConfig;
import org.apache.struts2.dispatcher.ng.filter.FilterHostConfig;

public class UmccExecuteOperations extends ExecuteOperations{
	private Dispatcher dispatcher;

	public UmccExecuteOperations(FilterHostConfig config,ServletContext servletContext, Dispatcher dispatcher) {
		super(servletContext, dispatcher);
		this.dispatcher=dispatcher;
		initStaticContentLoader(config);
	}

	public StaticContentLoader initStaticContentLoader(HostConfig filterConfig) {
		StaticContentLoader loader = getStaticContentLoader();
        loader.setHostConfig(filterConfig);
        return loader;
	}

	protected StaticContentLoader getStaticContentLoader() {
		return (StaticContentLoader) dispatcher.getContainer().getInstance(StaticContentLoader.class, "sys");
	}
	
	/**
     * Tries to serve static resource. Uses the servlet path, or {@link HttpServletRequest#getPathInfo()}
     * when the servlet path is empty, and lets the static content loader serve the resource
     * if it can handle the path.
     *
     * @param request a http request
     * @param response a http response
     * @return boolean whether or not the static request was executed.
     * @throws java.io.IOException
     * @throws javax.servlet.ServletException
     */
	@Override
	public boolean executeStaticResourceRequest(HttpServletRequest request,HttpServletResponse response) throws IOException,ServletException {
		String resourcePath = RequestUtils.getServletPath(request);

        if("".equals(resourcePath)&&request.getPathInfo()!=null){
            resourcePath = request.getPathInfo();
        }

        StaticContentLoader staticResourceLoader = getStaticContentLoader();

        //if path is within one of the packages URLs - try to serve it from there
        if (staticResourceLoader.canHandle(resourcePath)) {
            staticResourceLoader.findStaticResource(resourcePath, request, response);
            return true;
        }
 		return false;
	}

}
