/*
 * Enum pairing a short code, returned by getValue, with operator text, returned by getOp. getType
 * parses a code ignoring case, and any unknown code, null or "" gives NONE.
 */
package com.gk.essh.annotation;

public enum IntervalType {
	/**
	 * NONE and EQ share "=", while LIKE, STARTLIKE and ENDLIKE share "like", so getOp alone cannot
	 * tell these apart and callers must compare the constant itself.
	 */
	NONE("",  "="), EQ("EQ",  "="), LT("LT",  "<"), GT("GT",  ">"), GE("GE",  ">="), LE("LE",  "<="), NE("NE",  "!="), LIKE("LIKE",  "like"), STARTLIKE("SLIKE",  "like"), ENDLIKE("ELIKE",  "like"), IN("IN",  "in");
	private String value;
	private String op;

	private IntervalType(String value, String op) {
		this.value = value;
		this.op = op;
	}

	/**
	 * @return Returns the value.
	 */
	public String getValue() {
		return value;
	}

	public String getOp() {
		return op;
	}

	public static IntervalType getType(String type) {
		if ("EQ".equalsIgnoreCase(type)) {
			return EQ;
		} else if ("LT".equalsIgnoreCase(type)) {
			return LT;
		} else if ("GT".equalsIgnoreCase(type)) {
			return GT;
		} else if ("GE".equalsIgnoreCase(type)) {
			return GE;
		} else if ("LE".equalsIgnoreCase(type)) {
			return LE;
		} else if ("SLIKE".equalsIgnoreCase(type)) {
			return STARTLIKE;
		} else if ("ELIKE".equalsIgnoreCase(type)) {
			return ENDLIKE;
		} else if ("LIKE".equalsIgnoreCase(type)) {
			return LIKE;
		} else if ("IN".equalsIgnoreCase(type)) {
			return IN;
		} else if ("NE".equalsIgnoreCase(type)) {
			return NE;
		} else {
			return NONE;
		}

	}
}
