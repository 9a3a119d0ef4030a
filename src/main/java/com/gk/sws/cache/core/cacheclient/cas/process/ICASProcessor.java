/*
 * A serializable step that reads and may replace the value in a CasEntry, returning a separate
 * result.
 */
package com.gk.sws.cache.core.cacheclient.cas.process;

import java.io.Serializable;

public interface ICASProcessor extends Serializable {
	public Object process(CasEntry casEntry);
}
