/*
 * Builds SchedulingPattern objects from six-field expressions and checks match against instants
 * built in UTC. Cases cover ranges, lists, steps, the L last-day marker, alternatives joined by |,
 * the time zone passed to match, and malformed expressions that must throw
 * InvalidPatternException.
 */
package com.sys.core.scheduler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/**
 * 调度表达式(秒 分 时 日 月 周)的匹配与校验
 */
public class SchedulingPatternTest {

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	/**
	 * The month is 1-based here and shifted for Calendar; clear() zeroes the milliseconds, so the
	 * result is an exact second.
	 */
	private static long at(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance(UTC);
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		return c.getTimeInMillis();
	}

	private static boolean match(String pattern, long millis) {
		return new SchedulingPattern(pattern).match(UTC, millis);
	}

	@Test
	public void rangesListsAndSteps() {
		assertTrue(match("0 0 9-17 * * *", at(2024, 3, 5, 10, 0, 0)));
		assertFalse(match("0 0 9-17 * * *", at(2024, 3, 5, 18, 0, 0)));
		assertFalse(match("0 0 9-17 * * *", at(2024, 3, 5, 10, 0, 1)));
		assertTrue(match("0,30 * * * * *", at(2024, 3, 5, 12, 0, 30)));
		assertFalse(match("0,30 * * * * *", at(2024, 3, 5, 12, 0, 15)));
		assertTrue(match("*/15 * * * * *", at(2024, 3, 5, 12, 0, 45)));
		assertFalse(match("*/15 * * * * *", at(2024, 3, 5, 12, 0, 20)));
		// 10-30/10 expands to 10, 20 and 30, so 25 is off-step and 40 is beyond the range.
		assertTrue(match("10-30/10 * * * * *", at(2024, 3, 5, 12, 0, 20)));
		assertFalse(match("10-30/10 * * * * *", at(2024, 3, 5, 12, 0, 25)));
		assertFalse(match("10-30/10 * * * * *", at(2024, 3, 5, 12, 0, 40)));
		// A start with a step runs to the end of the field: 5, 25, 45.
		assertTrue(match("5/20 * * * * *", at(2024, 3, 5, 12, 0, 45)));
		assertFalse(match("5/20 * * * * *", at(2024, 3, 5, 12, 0, 15)));
		assertTrue(match("0 0 0 * 2-4,11 *", at(2024, 11, 1, 0, 0, 0)));
		assertFalse(match("0 0 0 * 2-4,11 *", at(2024, 5, 1, 0, 0, 0)));
	}

	@Test
	public void lastDayOfMonth() {
		// L is the month's real last day: 29 in a leap February and 28 otherwise.
		assertTrue(match("0 0 0 L * *", at(2024, 2, 29, 0, 0, 0)));
		assertTrue(match("0 0 0 L * *", at(2023, 2, 28, 0, 0, 0)));
		assertFalse(match("0 0 0 L * *", at(2024, 2, 28, 0, 0, 0)));
		assertTrue(match("0 0 0 1,L * *", at(2024, 4, 30, 0, 0, 0)));
		assertTrue(match("0 0 0 1,L * *", at(2024, 4, 1, 0, 0, 0)));
		assertFalse(match("0 0 0 1,L * *", at(2024, 4, 29, 0, 0, 0)));
	}

	@Test
	public void alternativesAndDayOfWeek() {
		// 0为周日; 2024-01-07为周日, 2024-01-01为周一
		String pattern = "0 0 12 * * 0 | 0 30 8 1 1 *";
		assertTrue(match(pattern, at(2024, 1, 7, 12, 0, 0)));
		assertTrue(match(pattern, at(2024, 1, 1, 8, 30, 0)));
		assertFalse(match(pattern, at(2024, 1, 1, 12, 0, 0)));
		// Mixing the halves fails: noon on the Monday and 8:30 on the Sunday fit neither
		// alternative.
		assertFalse(match(pattern, at(2024, 1, 7, 8, 30, 0)));
	}

	@Test
	public void timeZone() {
		SchedulingPattern pattern = new SchedulingPattern("0 0 9 * * *");
		long nineUtc = at(2024, 3, 5, 9, 0, 0);
		assertTrue(pattern.match(UTC, nineUtc));
		// 09:00 UTC is 17:00 in GMT+8, so hour 9 no longer matches.
		assertFalse(pattern.match(TimeZone.getTimeZone("GMT+8"), nineUtc));
	}

	@Test
	public void invalidPatterns() {
		// Rejected: null or empty input, five or seven fields, out-of-range values, a reversed
		// range, a zero step, letters, L in the seconds field, an empty list item, a trailing |
		// and a doubled range.
		String[] invalid = { null, "", "* * * * *", "* * * * * * *", "60 * * * * *", "* * 24 * * *", "* * * 0 * *",
				"* * * * 13 *", "* * * * * 7", "5-1 * * * * *", "*/0 * * * * *", "a * * * * *", "L * * * * *",
				"1,,2 * * * * *", "* * * * * * |", "1-2-3 * * * * *" };
		for (String pattern : invalid) {
			try {
				new SchedulingPattern(pattern);
				fail("accepted invalid pattern: " + pattern);
			} catch (InvalidPatternException e) {
				// 期望的异常
			}
		}
	}
}
