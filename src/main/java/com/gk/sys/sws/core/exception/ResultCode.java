/*
 * Pairs an integer result code with a message template whose {0}, {1}... placeholders are filled
 * from args when getMessage is called. An optional English text can be set separately.
 */
package com.gk.sys.sws.core.exception;

/**
 * 接口结果码<br>
 * 结果码与结果信息, 信息中的{0},{1}...由参数依次替换
 */
public class ResultCode {

	/**
	 * 结果码
	 */
	private int code;

	/**
	 * 结果信息
	 */
	private String message;

	/**
	 * 结果信息中的参数
	 */
	private Object[] args;

	/**
	 * 附加的英文信息
	 */
	private String enInfo;

	public ResultCode(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public ResultCode(int code, String message, Object[] args) {
		this.code = code;
		this.message = message;
		this.args = args;
	}

	public int getCode() {
		return code;
	}

	/**
	 * 返回以参数替换{n}之后的结果信息
	 */
	public String getMessage() {
		// Example: "{0} of {1}" with args {3, 5} gives "3 of 5". A null arg becomes "null", and
		// placeholders without a matching arg stay as written.
		if (message == null || args == null) {
			return message;
		}
		String msg = message;
		for (int i = 0; i < args.length; i++) {
			msg = msg.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return msg;
	}

	public String getEnInfo() {
		return enInfo;
	}

	public void setEnInfo(String enInfo) {
		this.enInfo = enInfo;
	}
}
