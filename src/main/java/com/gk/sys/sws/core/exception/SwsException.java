package com.gk.sys.sws.core.exception;

/**
 * 服务框架异常<br>
 * 可带结果码, 接口调用出错时以结果码返回给调用方
 */
public class SwsException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private ResultCode resultCode;

	/**
	 * @param resultCode 结果码
	 * @param message 异常信息
	 * @param cause 原因
	 * @param args 结果信息的参数,为空时用结果码本身
	 * @param enInfo 附加的英文信息,为空时不设置
	 */
	public SwsException(ResultCode resultCode, String message, Throwable cause, Object[] args, String enInfo) {
		super(message, cause);
		// A new ResultCode is built whenever args or enInfo is given, so the enInfo set below
		// lands on this copy and never on the caller's shared result code.
		if (resultCode != null && (args != null || enInfo != null)) {
			resultCode = new ResultCode(resultCode.getCode(), resultCode.getMessage(), args);
		}
		if (resultCode != null && enInfo != null) {
			resultCode.setEnInfo(enInfo);
		}
		this.resultCode = resultCode;
	}

	public SwsException(String message) {
		super(message);
	}

	public SwsException(String message, Throwable cause) {
		super(message, cause);
	}

	public ResultCode getResultCode() {
		return resultCode;
	}
}
