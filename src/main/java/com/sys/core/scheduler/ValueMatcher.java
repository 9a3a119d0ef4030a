/*
 * One test that decides whether an int value is accepted.
 */
package com.sys.core.scheduler;

interface ValueMatcher {
	boolean match(int value);
}
