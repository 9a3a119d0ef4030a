/*
 * Represents an error code as a node in a parent chain of GLOBAL, BUSINESS, MODULE and METHOD
 * levels. The business number, module number, batch flag and ignore-logging status are found by
 * walking up parents until a level supplies them. getAllCode returns the bare number for a GLOBAL
 * code and otherwise a fixed-width code built from module, business and own numbers.
 */
package com.gk.essh.util.errorcode;

import com.gk.essh.core.log.LogLevelType;
import com.sys.core.util.StringUtils;

public class ErrorCode {
	public enum ErrorCodeType {
		GLOBAL, BUSINESS, MODULE, METHOD
	};

	private String id;
	private String code;
	private String name;
	private ErrorCodeType errorCodeType;
	private Boolean isbatch;
	/**
	 * The chain must end in null, because the find and inherited-getter methods recurse up it with
	 * no depth limit.
	 */
	private ErrorCode parentCode;
	private LogLevelType logLevelType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	/**
	 * 全局错误码直接返回数值，否则返回拼接后的完整错误码
	 * 
	 * @return 完整错误码
	 */
	public String getAllCode() {
		if (errorCodeType == ErrorCodeType.GLOBAL) {
			// Leading zeros are dropped, so a code of "007" yields "7".
			return String.valueOf(this.parseInt(code));
		} else {
			return generatorGkErrorCode();
		}
	}

	/**
	 * 查询业务代码，如果是全局则返回0
	 * 
	 * @return 业务代码
	 */
	public String findBussiness() {
		if (getErrorCodeType() == ErrorCodeType.GLOBAL) {
			return "0";
		} else if (getErrorCodeType() == ErrorCodeType.BUSINESS) {
			return parseInt(code).toString();
		} else {
			// MODULE, METHOD or an unset type defers to the parent; with no parent the answer is
			// "0".
			ErrorCode parent = getParentCode();
			if (parent == null) {
				return "0";
			}
			return parent.findBussiness();
		}
	}

	/**
	 * 
	 * 查询模块代码，如果是全局则返回0
	 * 
	 * @return 模块代码
	 */
	public String findModule() {
		if (getErrorCodeType() == ErrorCodeType.GLOBAL) {
			return "0";
		} else if (getErrorCodeType() == ErrorCodeType.MODULE) {
			return parseInt(code).toString();
		} else {
			ErrorCode parent = getParentCode();
			if (parent == null) {
				return "0";
			}
			return parent.findModule();
		}
	}

	/**
	 * An empty or non-numeric value yields 0 rather than throwing, so callers never see a parse
	 * error for such input.
	 */
	private Integer parseInt(String value) {
		if (!StringUtils.isEmpty(value) && StringUtils.isNumeric(value)) {
			return Integer.parseInt(value);
		} else {
			return 0;
		}
	}

	/**
	 * 生成错误码，并转换模块代码，转换业务代码，以及错误代码
	 * 
	 * @return 返回3位模块代码、3位业务代码和5位错误代码拼接成的错误码
	 */
	public String generatorGkErrorCode() {
		String business = findBussiness();
		String module = findModule();
		Integer businessCode = parseInt(business);
		Integer moduleCode = parseInt(module);
		Integer errorCode = parseInt(code);
		// A part outside its range becomes 0 before padding, so each part fits its width. Example:
		// module 12, business 3 and code 45 give "012" + "003" + "00045" = "01200300045".
		if (businessCode > 255 || businessCode < 0) {
			businessCode = 0;
		}
		if (moduleCode > 255 || moduleCode < 0) {
			moduleCode = 0;
		}
		if (errorCode > 65535 || errorCode < 0) {
			errorCode = 0;
		}
		String result = StringUtils.leftPad(String.valueOf(moduleCode), 3,
				"0")
				+ StringUtils.leftPad(String.valueOf(businessCode), 3, "0")
				+ StringUtils.leftPad(String.valueOf(errorCode), 5, "0");
		return result;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * An unset flag is taken from the nearest ancestor that sets one, and is false at the root.
	 */
	public Boolean getIsbatch() {
		if (isbatch != null) {
			return isbatch;
		} else {
			if (parentCode != null) {
				return parentCode.getIsbatch();
			} else {
				return false;
			}
		}
	}

	public void setIsbatch(Boolean isbatch) {
		this.isbatch = isbatch;
	}

	public ErrorCode getParentCode() {
		return parentCode;
	}

	public void setParentCode(ErrorCode parentCode) {
		this.parentCode = parentCode;
	}

	public ErrorCodeType getErrorCodeType() {
		return errorCodeType;
	}

	public void setErrorCodeType(ErrorCodeType errorCodeType) {
		this.errorCodeType = errorCodeType;
	}

	/**
	 * Only the nearest explicitly set log level counts; a child's level overrides any ancestor's
	 * IGNORE.
	 */
	public boolean isLogLevelTypeIsIgnore() {
		if (logLevelType != null) {
			return logLevelType.equals(LogLevelType.IGNORE);
		} else {
			if (parentCode != null) {
				return parentCode.isLogLevelTypeIsIgnore();
			} else {
				return false;
			}
		}
	}

	public LogLevelType getLogLevelType() {
		return logLevelType;
	}

	public void setLogLevelType(LogLevelType logLevelType) {
		this.logLevelType = logLevelType;
	}
}
