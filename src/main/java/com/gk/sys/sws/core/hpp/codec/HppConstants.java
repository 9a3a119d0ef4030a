/*
 * Shared constants for HPP framing: header and tail sizes, magic numbers, flag values and timeouts
 * that the decoder and the rest of the codec compare against the wire fields.
 */
package com.gk.sys.sws.core.hpp.codec;

//常量
public class HppConstants {
	public static final String TYPE_SERVER = "HPP_SERVER_";
	public static final String TYPE_CLIENT = "HPP_CLIENT_";
	
	/**
	 * Upper bound on the body length field; the decoder treats a length below 0 or above 8,388,608
	 * bytes as a false header match and keeps scanning.
	 */
	public static final int MAX_PACKET_LEN = 8 * 1024 * 1024; // 最大协议包长度;
	public static final int MAX_IDLE_TIME = 30; // 最大空闲时间, 即会话在30s内没有进行读写操作则会话进入空闲状态;
	/**
	 * 28 = magic 4 + sequence 4 + length 4 + flag 4 + two single bytes + service 2 + command 4 +
	 * result 4, in the order the decoder reads them.
	 */
	public static final int HEAD_LEN = 28; 		// 协议头长度;
	public static final int TAIL_LEN = 4; 		// 协议尾长度;
	
	/**
	 * Top byte of HEAD_MAGIC; the decoder keeps waiting when it finds this byte in the last few
	 * bytes of the buffer.
	 */
	public static final int HEAD_MAGIC_HI = 0x68; // 协议头魔数高位;
	public static final int HEAD_MAGIC = 0x68696B24; // 协议头魔数;
	public static final int TAIL_MAGIC = 0x0000879B; // 协议尾魔数;
	
	public static final int CONNECT_TIMEOUT = 10000; // 连接超时时间(ms);
	public static final int REQUEST_TIMEOUT = 30000; // 请求超时时间(ms);
	public static final int RESPONSE_TIMEOUT = 30000;// 响应超时时间(ms);
	public static final int REQUEST = 0; // 请求;
	public static final int RESPONSE = 1; // 响应;
	public static final int RESULT_OK = 0; // 响应结果: 成功;
	public static final int RESULT_ERROR = 1; // 响应结果: 失败;
	
	public static final int FLAG_NEED_RESPONSE = 0x8000; // 需要响应标志;
	public static final int FLAG_NONE_RESPONSE = 0x8001; // 不需要响应标志;
	public static final int FLAG_RESPONSE_COMPLETED = 0x8080; // 响应包完整标志;
	public static final int FLAG_RESPONSE_INCOMPLETE_ENABLE_DESERIALIZE = 0x8081; // 响应包不完整,但可反序列化;
	public static final int FLAG_RESPONSE_INCOMPLETE_UNABLE_DESERIALIZE = 0x8082; // 响应包不完整,不可反序列化;
	
	public static final int COMPRESS_NONE = 0x00; // 不压缩;
	public static final int COMPRESS_BZIP2 = 0x01; // 压缩;
}
