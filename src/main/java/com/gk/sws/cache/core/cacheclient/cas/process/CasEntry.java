/*
 * Mutable holder for one cached value: a CAS processor reads the current value here and sets the
 * value to be written back.
 */
package com.gk.sws.cache.core.cacheclient.cas.process;

import java.io.Serializable;

/**
 * CAS操作中传给处理器的当前值，处理器修改后的值作为新值写回缓存
 */
public class CasEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object value;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
