/*
 * Tracks the delivery state of one observer: a validity status, the time of the last send and an
 * error count. canRun decides whether a send may go ahead. The retry period and retry limit come
 * from configuration and are cached in static fields shared by every instance.
 */
package com.gk.essh.core.notify.sender;

import com.sys.core.util.StringUtils;
import com.sys.core.util.cm.ConfigManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>一个监听者的几种状态<br/>
 * 1有效<br/>
 * -1无效<br/>
 * 异常次数
 * </p>
 *
 */
public class ObserverStatus {

	private static Logger log = LoggerFactory.getLogger(ObserverStatus.class);
	private String identify;
	/**
	 * 1有效<br/>
	 * -1无效<br/>
	 */
	private int status;
	/**
	 * 上次发送通知时间
	 */
	private long lastSendTime;

	
	public String getIdentify() {
		return identify;
	}
	public void setIdentify(String identify) {
		this.identify = identify;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getLastSendTime() {
		return lastSendTime;
	}
	public void setLastSendTime(long lastSendTime) {
		this.lastSendTime = lastSendTime;
	}
	/**
	 * Status 1 always allows a send. Status -1 blocks a send until the retry period has passed
	 * since lastSendTime: with the default 10 minutes, a send 5 minutes after the last one gets
	 * false. In every other case the method returns true.
	 */
	public boolean canRun(){
		if(status==1) return true;
		long now = System.currentTimeMillis();
		long period = this.getReTryPeriod();
		//这个判断当本地应用异常的时候还是能处理掉
		if(status==-1&&(now-lastSendTime<period)){
			log.debug("observer can not run. can not connect to target.");
			return false;
		}
		if(getReTryTimes()!=-1&&errorTimes>getReTryTimes()){
			log.debug("observer can not run. too many errors.");
			return true;
		}
		return true;
	}
	/**
	 * Cached retry period in milliseconds; a configured value of 0 leaves the cache at 0, so the
	 * configuration is read again on each call.
	 */
	private static long retryPeriod = 0l;
	private long getReTryPeriod(){
		if(retryPeriod!=0l) return retryPeriod;
		String period = 	ConfigManager.getConfiguration("notify-param", "notify.send.retry");
		if(StringUtils.isEmpty(period)||!StringUtils.isNumeric(period)) period = "10";
		try{
			// Minutes are converted to milliseconds, so the default "10" becomes 600000.
			retryPeriod =  Long.parseLong(period)*60l*1000l;
		}catch(NumberFormatException e){
			
		}
		return retryPeriod;
	}
	/**
	 * Cached retry limit with a default of 20; like the period, a value of 0 is read again from
	 * configuration on each call.
	 */
	private static long reTryTimes=0l;
	private long getReTryTimes(){
		if(reTryTimes!=0l) return reTryTimes;
		String period = 	ConfigManager.getConfiguration("notify-param", "notify.send.retry.evenexception");
		if(StringUtils.isEmpty(period)||!StringUtils.isNumeric(period)) period = "20";
		try{
			reTryTimes =  Integer.parseInt(period);
		}catch(NumberFormatException e){
			
		}
		return reTryTimes;
	}
	/**
	 * Counts failed sends through addErrorTimes; canRun compares it with the retry limit.
	 */
	private int errorTimes = 0;
	public int getErrorTimes() {
		return errorTimes;
	}
	public void setErrorTimes(int errorTimes) {
		this.errorTimes = errorTimes;
	}
	public void addErrorTimes(){
		errorTimes++;
	}
}
