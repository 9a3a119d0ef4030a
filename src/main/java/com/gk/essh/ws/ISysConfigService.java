package com.gk.essh.ws;

import javax.jws.WebParam;

public interface ISysConfigService {
	/**
	 * 下发节点和平台校时,无需设置的参数问传入空字符串
	 * @param timestamp
	 * @param ntpIp
	 * @param ntpPort
	 * @return
	 */
	public String timingNtp(@WebParam(name="timestamp")String timestamp,@WebParam(name="ntpIp")String ntpIp,@WebParam(name="ntpPort")int ntpPort);
	
	/**
	 * 读取远程服务器时间
	 * @param timestamp
	 * @return
	 */
	public String timing(@WebParam(name="timestamp")String timestamp);
	
	/**
	 * 远程配置参数接口（需要结果通知）
	 * @param indexCode
	 * @return 
	 */
	public String  remoteCfg(@WebParam(name="nodeInfoXml")String indexCode);
	/**
	 * 服务心跳
	 * @param indexCode
	 * @return 
	 */
	public String  serviceHb(@WebParam(name="indexCode")String indexCode);
}
