/*
 * Enumerates operation outcomes, each with a numeric value and a label that is localized when a
 * translation exists.
 */
package com.gk.essh.core.log;

import com.gk.essh.util.LocaleTextUtil;
import com.sys.core.util.StringUtils;

/**
 * 操作结果
 */
public enum LogResultType {
	SUCCESS(0, "成功"), FAIL(-1, "失败");
	
	private final int value;
	private final String explain;

	public int getValue() {
		return value;
	}

	public String getExplain() {
	    // The key is built from the constant name, so FAIL gives log.result.fail; an empty lookup
	    // falls back to the built-in Chinese label.
	    String explainText = LocaleTextUtil.getLocalText("log.result."+name().toLowerCase());
	    if (StringUtils.isEmpty(explainText))
	        explainText = explain;
		return explainText;
	}

	private LogResultType(int value, String explain) {
		this.value = value;
		this.explain = explain;
	}
	
	public static void main(String[] args) {
	    LogResultType tyep = LogResultType.SUCCESS;
	    tyep.getExplain();
    }

}
