/*
 * A session whose data are string attributes, plus fixed accessors for identity and organisation.
 */
package com.gk.essh.www.session;

public interface GkSession {
	String KEY_SESSION_ID = "session";
	String KEY_SESSION_USER = "user";
	String getType();
	String getSessionId();
	String getUserId();
	String getUserName();
	String getOrg();

	void setAttribute(String key, String value);

	String getAttribute(String s);
}
