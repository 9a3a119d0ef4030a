/*
 * Delivers a notification as an HTTP POST with no body to each address from the protocol's
 * getUrls. It passes the event, the protocol id and a fresh uuid as query parameters. Non-200
 * responses are only logged, while any exception stops the loop, so later addresses are not tried.
 */
package com.gk.essh.core.notify.register;

import com.gk.essh.core.notify.ConfigUtil;
import com.gk.essh.core.notify.Notifiable;
import com.gk.essh.core.notify.exception.SendNotifyTimeOutException;
import com.gk.essh.core.notify.protocol.ListenerProtocol;
import com.sys.core.util.UUIDUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpNotifier implements Notifiable{
	private static Logger log=LoggerFactory.getLogger(HttpNotifier.class);
	private ListenerProtocol protocol;
	
	/**
	 * Leaves protocol null, so setProtocol must be called before the other methods.
	 */
	public HttpNotifier(){
	}
	public HttpNotifier(ListenerProtocol protocol){
		this.protocol=protocol;
	}
	@Override
	public String getIdentify() {
		return protocol.getId();
	}

	@Override
	public void setIdentify(String identify) {
		this.protocol.setId(identify);
		
	}

	@Override
	public void notifys(String event) {
		for (String str:protocol.getUrls()){
			HttpURLConnection httpUrlConnection=null;
			// Builds <net protocol>://<target>?event=...&id=...&uuid=..., appending the values as
			// given.
			String urlStr =new StringBuilder().append(ConfigUtil.getNetProtocol())
					.append("://").append(str)
					.append("?event=").append(event).append("&id=").append(protocol.getId())
					.append("&uuid=").append(UUIDUtils.getUUID()).toString();
			try{
				log.info("send http notify,target:{},event:{},id:{},protocol Id:{}",urlStr, event,getIdentify(),protocol.getId());
				URL url = new URL(urlStr);
				URLConnection urlConnection=url.openConnection();
				httpUrlConnection=(HttpURLConnection)urlConnection;
				httpUrlConnection.setRequestMethod("POST");
				httpUrlConnection.setUseCaches(false);
				httpUrlConnection.setConnectTimeout(5000);
				httpUrlConnection.setReadTimeout(5000);
				httpUrlConnection.connect();
				// getResponseCode sends the request and waits for the reply within the 5 s
				// timeouts.
				int resCode=httpUrlConnection.getResponseCode();
				if (resCode==200){
					log.info("send notify successfully");
				}else{
					log.info("send notify error,resCode is {}",resCode);
				}
			}  catch (SocketTimeoutException e) {
				throw new SendNotifyTimeOutException();
			} catch	(IOException e) {
				throw new SendNotifyTimeOutException();
			}catch (Exception e){
				log.error(new StringBuilder("call ws to notify listener ")
						.append(protocol.getId())
						.append(" fail.")
						.toString(), e);
				throw new RuntimeException(e);
			} finally{
				// Runs for each address, whether sending succeeded or not.
				if (httpUrlConnection!=null) httpUrlConnection.disconnect();
			}
		}

	}
	@Override
	public ListenerProtocol getProtocol() {
		return this.protocol;
	}
	@Override
	public void setProtocol(ListenerProtocol protocol) {
		this.protocol=protocol;
		
	}
}
