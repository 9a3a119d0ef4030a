/*
 * Publishes file-upload progress into the user's session as a small JSON string under SESSION_KEY,
 * so another request can read it. Attaching a session resets the value to "{}", and without a
 * session update() does nothing.
 */
package com.gk.essh.www.dispatcher;

import com.gk.essh.www.session.GkSession;

import org.apache.commons.fileupload.ProgressListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysProgressListener implements ProgressListener {

    private Logger log = LoggerFactory.getLogger(SysProgressListener.class);

    public static final String SESSION_KEY = "GK_PROGRESS";
	
	GkSession session;
	
	public void setSession(GkSession session) {
		this.session = session;
        this.session.setAttribute(SESSION_KEY, "{}");
	}

	public SysProgressListener(){
		
	}
	
	public SysProgressListener(GkSession session){
		this.session = session;
		this.session.setAttribute(SESSION_KEY, "{}");
	}
	
	/**
	 * 实现ProgressListener接口的update()方法
	 */
	public void update(long pBytesRead, long pContentLength, int pItems) {
		if(session==null){
			return;
		}
		// For 1000 of 4000 bytes read in item 1 this builds {"totalBytes":4000 ,"readedBytes":1000
		// ,"fileItems":1}.
		StringBuilder jsonSb = new StringBuilder("{");
		jsonSb.append("\"totalBytes\":").append(pContentLength);
		jsonSb.append(" ,\"readedBytes\":").append(pBytesRead);
		jsonSb.append(" ,\"fileItems\":").append(pItems);
		jsonSb.append("}");
		String result = jsonSb.toString();
		
		session.setAttribute(SESSION_KEY, result);
        log.debug(result);
	}
	
}
