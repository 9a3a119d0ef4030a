/*
 * Base state shared by the validators: a message key, a message text, a field watcher and a
 * short-circuit flag that defaults to true. Subclasses record why a value failed through
 * setMessageKey. The two-argument setters let a caller either overwrite an earlier value or keep
 * it.
 */
package com.gk.essh.util.validator.impl;

import com.gk.essh.util.validator.SysFieldWatcher;
import com.gk.essh.util.validator.SysValidator;

public abstract class AbstractValidator implements SysValidator {

	protected String messageKey;

	protected String message;

	protected SysFieldWatcher sysFieldWatcher;

	/**
	 * With isAwaysAdd false, the key is set only while none is stored, so across repeated failures
	 * the first key recorded stays.
	 */
	public void setMessageKey(String messageKey, boolean isAwaysAdd) {
		if (isAwaysAdd) {
			setMessageKey(messageKey);
		} else {
			if (this.messageKey == null) {
				setMessageKey(messageKey);
			}
		}
	}

	public SysFieldWatcher getSysFieldWatcher() {
		return sysFieldWatcher;
	}

	public void setSysFieldWatcher(SysFieldWatcher sysFieldWatcher) {
		this.sysFieldWatcher = sysFieldWatcher;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	protected boolean shortCircuit = true;

	public boolean isShortCircuit() {
		return shortCircuit;
	}

	public void setShortCircuit(boolean shortCircuit) {
		this.shortCircuit = shortCircuit;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message, boolean isAwaysAdd) {
		if (isAwaysAdd) {
			setMessage(message);
		} else {
			if (this.message == null) {
				setMessage(message);
			}
		}
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
