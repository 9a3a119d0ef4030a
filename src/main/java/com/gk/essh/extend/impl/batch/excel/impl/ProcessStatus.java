/*
 * Holds the progress of an import as total and current counts and converts it to and from the text
 * form "total_current". toString and fromString are inverses for non-negative counts: 100 and 25
 * become "100_25" and back.
 */
package com.gk.essh.extend.impl.batch.excel.impl;

/**
 * 导入进度: 总数与当前已处理数<br>
 * 存放在第三方存储时以 "总数_当前数" 的字符串形式保存
 */
public class ProcessStatus {

	private static final String SPLIT = "_";

	/**
	 * 总数
	 */
	private long total;

	/**
	 * 当前已处理数
	 */
	private long current;

	public ProcessStatus() {
	}

	public ProcessStatus(long total, long current) {
		this.total = total;
		this.current = current;
	}

	/**
	 * 从 "总数_当前数" 读取进度,为空或格式不对时不改变
	 * @param value 进度字符串
	 */
	public void fromString(String value) {
		if (value == null) {
			return;
		}
		// The separator is a literal underscore even though split takes a regex. "100_" yields one
		// part, because split drops trailing empty strings, so it is ignored like any other input
		// that is not exactly two parts.
		String[] parts = value.split(SPLIT);
		if (parts.length != 2) {
			return;
		}
		// A part that is not a whole number makes Long.parseLong throw NumberFormatException.
		// Because total is assigned first, a bad second part leaves total already updated.
		this.total = Long.parseLong(parts[0].trim());
		this.current = Long.parseLong(parts[1].trim());
	}

	@Override
	public String toString() {
		return new StringBuilder().append(total).append(SPLIT).append(current).toString();
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public long getCurrent() {
		return current;
	}

	public void setCurrent(long current) {
		this.current = current;
	}
}
