/*
 * Delivers an event to remote web services. For each target in the protocol's URL list, notifys
 * builds a full URL from the configured scheme, picks the method name and namespace from the
 * protocol parameters, and calls ClientUtil.callWs with the event name and the listener identity.
 * The identity is stored in the protocol itself, so the protocol must be set before the identity
 * is read or written.
 */
package com.gk.essh.core.notify.register;

import com.gk.essh.core.notify.Notifiable;
import com.gk.essh.core.notify.exception.DealNotifyException;
import com.gk.essh.core.notify.protocol.ListenerProtocol;
import com.gk.sys.ws.client.ClientUtil;
import com.sys.core.util.StringUtils;
import com.sys.core.util.cm.ConfigManager;

import org.apache.axis2.AxisFault;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebServiceNotifier implements Notifiable {

	private static Logger log = LoggerFactory.getLogger(WebServiceNotifier.class);
	private ListenerProtocol protocol;
	/**
	 * Fault message text that is treated as a successful call to a method that returns nothing.
	 */
	private static final String voidMethodReturn = "The input stream for an incoming message is null";
	private static final String URL_HTTP = "http://";
	private static final String URL_HTTPS = "https://";

	
	public WebServiceNotifier(){	}
	public WebServiceNotifier(ListenerProtocol protocol){
		this.protocol = protocol;
	}

	@Override
	public String getIdentify() {
		return protocol.getId();
	}

	@Override
	public void setIdentify(String identify) {
		protocol.setId(identify);
	}

	private String getURLPrefix(){
		String value = ConfigManager.getConfiguration("service-param", "net.protocol");
		if("https".equalsIgnoreCase(value)){
			return URL_HTTPS;
		}
		return URL_HTTP;
	}
	
	/**
	 * Targets are called in order. A failure throws DealNotifyException, so the remaining targets
	 * are not called.
	 */
	@Override
	public void notifys(String event) {
		//target目标地址
		//event参数
		//id id值
		for(String target:protocol.getUrls()){
			String url = getURLPrefix()+target;
			String method =protocol.getParam("method");
			if(StringUtils.isEmpty(method)) method="notifys";
			String ns = protocol.getParam("ns");
			if(StringUtils.isEmpty(ns)) ns="http://ws.sys.gk.com";
			else if(!ns.contains(":")){
				ns = "http://"+ns;
			}
			try {
				log.info("start send ws notify,target:{},event:{},id:{},protocol Id:{},ns:{}",url,event,this.getIdentify(),protocol.getId(),ns);
				ClientUtil.callWs(url, method, ns,new Object[]{event,this.getIdentify()});
				log.info("send ws notify successfully,target:{},event:{},id:{},protocol Id:{},ns:{}",url,event,this.getIdentify(),protocol.getId(),ns);
			} catch (AxisFault e) {
				String message =  e.getMessage();
				// A fault whose message contains the void-return text is logged as a success; a
				// null message or any other text counts as a failure.
				if(message == null||!message.contains(voidMethodReturn)){
					log.error("call ws to notify listener "+protocol.getId()+" fail.",e);
					throw new DealNotifyException();
				}else{
					log.warn("call ws to notify listener "+protocol.getId()+" success.but return void.",e);
				}
			}
			
		}
	}


	@Override
	public ListenerProtocol getProtocol() {
		return protocol;
	}

	@Override
	public void setProtocol(ListenerProtocol protocol) {
		this.protocol = protocol;
	}
	public static void main(String[] args){
		   
	      System.out.println("httPs".equalsIgnoreCase("HTTPS"));
	}

}
