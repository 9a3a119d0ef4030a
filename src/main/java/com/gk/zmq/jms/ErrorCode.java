/*
 * String result codes, zero for success and one for failure, plus an enum that pairs each failure
 * kind with a numeric string code and an English description. Codes starting with 1 cover creating
 * factories, connections, sessions, destinations, producers and consumers; codes starting with 2
 * cover sending and receiving.
 */
package com.gk.zmq.jms;

public class ErrorCode {
	/**
	 * 表示成功
	 */
	public static final String SUCCESSED = "0";
	/**
	 * 表示失败
	 */
	public static final String FAIED = "1";
	
	/**
	 * 定义异常错误码内容
	 */
	public static enum ExceptionCode{
		CREATE_CF_ERROR("10001","create connect facotry error"),
		CREATE_CONNECT_ERROR("10002","create connect error"),
		CREATE_SESSION_ERROR("10003","create session error"),
		CREATE_DESTINATION_ERROR("10004","create destination error"),
		CREATE_PRODUCER_ERROR("10005","create producer error"),
		CREATE_CONSUMER_ERROR("10006","create consumer error"),
		SEND_ERROR("20001","send message error"),
		RECV_ERROR("20002","receive message error"),
		UNSUPPORT_ERROR("99999","unsupport in this version");
		private final String code;
		private final String info;
		ExceptionCode(String code,String info){
			this.code = code;
			this.info = info;			
		}
		public String getCode(){
			return code;			
		}
		public String getInfo(){
			return info;			
		}
	}
}
