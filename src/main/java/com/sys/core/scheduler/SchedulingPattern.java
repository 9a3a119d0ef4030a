/*
 * Parses a cron-like pattern into, for each '|' alternative, six per-field matchers. Each matcher
 * is a boolean table indexed by field value. match breaks a time into calendar fields in a given
 * or default zone and returns true when any alternative accepts all six fields, so fields combine
 * with AND and alternatives with OR. Every parse error surfaces as InvalidPatternException from
 * the constructor, so a constructed pattern always has at least one alternative of six matchers.
 */
package com.sys.core.scheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * 
 * 类名: SchedulingPattern</br>
 * 描述: 调度表达式, 定时器每秒检查一次, 因此表达式由六个以空白分隔的字段组成:
 * 秒(0-59) 分(0-59) 时(0-23) 日(1-31) 月(1-12) 周(0-6, 0为周日)。
 * 每个字段可以是'*'、单个值'a'、范围'a-b'、以','分隔的列表, 以及步长'/n'(如'0/5'、'10-30/2', '*'后也可加步长);
 * 日字段中的'L'表示当月的最后一天; 多个表达式以'|'分隔, 满足其一即匹配。
 */
public class SchedulingPattern {

	/**
	 * Positions into each alternative's matcher array, in the order the fields appear in the
	 * pattern text and in FIELD_NAMES and FIELD_RANGES.
	 */
	private static final int SECOND = 0;
	private static final int MINUTE = 1;
	private static final int HOUR = 2;
	private static final int DAY_OF_MONTH = 3;
	private static final int MONTH = 4;
	private static final int DAY_OF_WEEK = 5;

	/** 各字段的名称 **/
	private static final String[] FIELD_NAMES = { "second", "minute", "hour", "day of month", "month", "day of week" };
	/** 各字段的取值范围 **/
	private static final int[][] FIELD_RANGES = { { 0, 59 }, { 0, 59 }, { 0, 23 }, { 1, 31 }, { 1, 12 }, { 0, 6 } };

	/** 原始表达式 **/
	private String asString;
	/** 每个以'|'分隔的表达式对应六个字段的匹配器 **/
	private List<FieldValueMatcher[]> matchers = new ArrayList<FieldValueMatcher[]>();

	/**
	 * 
	 * 方法名: SchedulingPattern
	 * 描述: 解析调度表达式
	 * 输入: @param pattern
	 * 输入: @throws InvalidPatternException 表达式不合法
	 */
	public SchedulingPattern(String pattern) throws InvalidPatternException {
		if (pattern == null) {
			throw new InvalidPatternException("scheduling pattern is null");
		}
		this.asString = pattern;
		// A limit of -1 keeps empty alternatives, so "a||b" or a trailing '|' gives an empty
		// alternative that then fails the six-field check instead of being silently dropped.
		for (String alternative : pattern.split("\\|", -1)) {
			// Trimming first matters because a leading space would otherwise produce an empty
			// first field and a count of seven.
			String[] fields = alternative.trim().split("\\s+");
			if (fields.length != FIELD_NAMES.length) {
				throw new InvalidPatternException("invalid pattern \"" + alternative
						+ "\": six fields (second minute hour day-of-month month day-of-week) expected");
			}
			FieldValueMatcher[] fieldMatchers = new FieldValueMatcher[fields.length];
			for (int i = 0; i < fields.length; i++) {
				fieldMatchers[i] = parseField(fields[i], i);
			}
			matchers.add(fieldMatchers);
		}
	}

	/**
	 * 
	 * 方法名: parseField
	 * 描述: 解析一个字段
	 * 输入: @param field 字段内容
	 * 输入: @param index 字段序号
	 */
	private FieldValueMatcher parseField(String field, int index) throws InvalidPatternException {
		int min = FIELD_RANGES[index][0];
		int max = FIELD_RANGES[index][1];
		// The table has max + 1 slots so each value is its own index; for day of month, slot 0 is
		// never set because the minimum is 1.
		FieldValueMatcher matcher = new FieldValueMatcher(max);
		// A limit of -1 keeps empty elements, so "1,,2" reaches parseValue with "" and is
		// rejected.
		for (String element : field.split(",", -1)) {
			// 'L' is accepted only in the day-of-month field; in any other field it falls through
			// to parseInt and is rejected.
			if (index == DAY_OF_MONTH && "L".equalsIgnoreCase(element)) {
				matcher.lastDayOfMonth = true;
				continue;
			}
			String range = element;
			int step = 1;
			int slash = element.indexOf('/');
			if (slash >= 0) {
				range = element.substring(0, slash);
				step = parseValue(element.substring(slash + 1), index, 1, Integer.MAX_VALUE);
			}
			int from;
			int to;
			int dash = range.indexOf('-');
			// Only a bare "*" means the full range; "*-5" goes to the dash branch and fails on the
			// non-number "*".
			if ("*".equals(range)) {
				from = min;
				to = max;
			} else if (dash >= 0) {
				from = parseValue(range.substring(0, dash), index, min, max);
				to = parseValue(range.substring(dash + 1), index, min, max);
				// Reversed ranges are rejected rather than wrapped, so "50-10" in the minute field
				// is an error, not 50..59 plus 0..10.
				if (from > to) {
					throw new InvalidPatternException("invalid range \"" + element + "\" in " + FIELD_NAMES[index] + " field");
				}
			} else {
				from = parseValue(range, index, min, max);
				// 'a/n'表示从a开始直到最大值, 每n个取一个
				to = slash >= 0 ? max : from;
			}
			// Marks from, from+step and so on up to to. For example, "10-30/2" marks 10, 12, ...,
			// 30, and "0/15" in the second field marks 0, 15, 30 and 45.
			for (int value = from; value <= to; value += step) {
				matcher.values[value] = true;
			}
		}
		return matcher;
	}

	/**
	 * 
	 * 方法名: parseValue
	 * 描述: 解析字段中的一个数值并检查其范围
	 */
	private int parseValue(String value, int index, int min, int max) throws InvalidPatternException {
		int result;
		try {
			result = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// Catches both non-numbers and empty strings, for example the empty side of "5-".
			throw new InvalidPatternException("invalid value \"" + value + "\" in " + FIELD_NAMES[index] + " field");
		}
		if (result < min || result > max) {
			throw new InvalidPatternException("value " + result + " out of range [" + min + ", " + max + "] in "
					+ FIELD_NAMES[index] + " field");
		}
		return result;
	}

	/**
	 * 
	 * 方法名: match
	 * 描述: 判断给定时区下的时间是否满足该调度表达式
	 * 输入: @param timezone 时区
	 * 输入: @param millis 时间(毫秒)
	 */
	public boolean match(TimeZone timezone, long millis) {
		// A new Calendar is made on each call, so match keeps no per-call state and can be called
		// from several threads.
		Calendar calendar = Calendar.getInstance(timezone);
		calendar.setTimeInMillis(millis);
		int second = calendar.get(Calendar.SECOND);
		int minute = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar months start at 0 and weekdays at 1 for Sunday, so these adjustments put both
		// on the pattern scale: month 1-12, and weekday 0-6 with Sunday as 0.
		int month = calendar.get(Calendar.MONTH) + 1;
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		// Depends on month and year, for example 28 in February 2023 and 29 in February 2024, so
		// 'L' follows the real month length.
		int lastDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (FieldValueMatcher[] fieldMatchers : matchers) {
			// Example: "0 0/15 9-17 * * 1-5" matches a Monday at 09:45:00, because second 0,
			// minute 45, hour 9 and weekday 1 are all marked and the other fields are '*'.
			if (fieldMatchers[SECOND].match(second) && fieldMatchers[MINUTE].match(minute)
					&& fieldMatchers[HOUR].match(hour)
					&& fieldMatchers[DAY_OF_MONTH].matchDayOfMonth(dayOfMonth, lastDayOfMonth)
					&& fieldMatchers[MONTH].match(month) && fieldMatchers[DAY_OF_WEEK].match(dayOfWeek)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * 方法名: match
	 * 描述: 判断默认时区下的时间是否满足该调度表达式
	 * 输入: @param millis 时间(毫秒)
	 */
	public boolean match(long millis) {
		return match(TimeZone.getDefault(), millis);
	}

	public String toString() {
		return asString;
	}

	/**
	 * 
	 * 类名: FieldValueMatcher</br>
	 * 描述: 一个字段的匹配器, 记录该字段允许的取值
	 */
	private static class FieldValueMatcher implements ValueMatcher {
		private final boolean[] values;
		/** 日字段中的'L': 当月最后一天 **/
		private boolean lastDayOfMonth;

		FieldValueMatcher(int max) {
			values = new boolean[max + 1];
		}

		public boolean match(int value) {
			// Values outside the table return false instead of throwing.
			return value >= 0 && value < values.length && values[value];
		}

		boolean matchDayOfMonth(int value, int lastDay) {
			// 'L' is checked in addition to the listed days, so "1,L" matches the first and the
			// last day of every month.
			return match(value) || (lastDayOfMonth && value == lastDay);
		}
	}
}
