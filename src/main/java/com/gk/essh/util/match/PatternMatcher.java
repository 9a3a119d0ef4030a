package com.gk.essh.util.match;

public interface PatternMatcher {

	/**
	 * If the <code>input</code> matches the <code>pattern</code> string in this
	 * PatternMatcher.
	 *
	 * @param pattern
	 *            the pattern to match against
	 * @param input
	 *            the input to be matched
	 * @return <code>true</code> if the <code>input</code> string matches the
	 *         <code>pattern</code> string
	 */
	public boolean matches(String pattern, String input);

}
