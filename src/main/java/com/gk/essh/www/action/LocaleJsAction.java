/*
 * Serves a script template from /WEB-INF/localejs/ with its placeholders replaced by localized
 * text, exposing the result as inputStream under the "js" result. The request's jsName picks the
 * file, and getLocale from BaseAction picks the language.
 */
package com.gk.essh.www.action;

import com.gk.essh.core.localejs.ILocaleTextService;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.ServletContext;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.text.StrLookup;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.ServletContextAware;

public class LocaleJsAction extends BaseAction<Object> implements ServletContextAware{
	private static final long serialVersionUID = -6337867305328408112L;
	private InputStream inputStream;
	private ServletContext application;
	private String jsName;
	private ILocaleTextService localeTextService;
	private static Logger log = LoggerFactory.getLogger(LocaleJsAction.class);

	/**
	 * The name is normalized and must still start with the base directory. A value such as
	 * "../web" climbs out to "/WEB-INF/web.js", so no URL is loaded and inputStream is null.
	 * StrSubstitutor's default ${...} placeholders are resolved by a JsLookup built from the text
	 * service and the locale string. On any exception the error is logged and inputStream is not
	 * reassigned, and "js" is returned in every case.
	 */
	public String jsResource(){

		try {
			String basePath = "/WEB-INF/localejs/";
			String path = FilenameUtils.normalize(basePath + jsName + ".js", true);
			URL url = (path != null && path.startsWith(basePath)) ? application.getResource(path) : null;
			if (url!=null) {
				URLConnection connection = url.openConnection();
				StrLookup<String> lookup = new JsLookup( this.localeTextService, getLocale().toString());
				StrSubstitutor strSub = new StrSubstitutor(lookup);
				String result = strSub.replace(IOUtils.toString(connection.getInputStream(),"UTF-8"));
				inputStream = IOUtils.toInputStream(result,"UTF-8");
			}else{
				inputStream = null;
			}
		} catch (Exception e) {
			log.error("jsLocale error moment",e);
		}

		return "js";
	}


	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public void setServletContext(ServletContext context) {
		this.application = context;
	}

	public String getJsname() {
		return jsName;
	}

	/**
	 * The Jsname and JsName property spellings both write the same field.
	 */
	public void setJsname(String jsname) {
		this.jsName = jsname;
	}
	public ILocaleTextService getLocaleTextService() {
		return localeTextService;
	}
	@Override
	public void setLocaleTextService(ILocaleTextService localeTextService) {
		this.localeTextService = localeTextService;
	}
	public String getJsName() {
		return jsName;
	}
	public void setJsName(String jsName) {
		this.jsName = jsName;
	}



}
