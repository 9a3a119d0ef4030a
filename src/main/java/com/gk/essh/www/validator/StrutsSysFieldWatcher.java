/*
 * Adapts a validator context and the validated object into a SysFieldWatcher, so field lookups by
 * name are delegated to IWatcherContext.getFieldValueByName with that object.
 */
package com.gk.essh.www.validator;

import com.gk.essh.util.validator.IWatcherContext;
import com.gk.essh.util.validator.SysFieldWatcher;

/**
 * 字段watcher,通过IWatcherContext获取字段值
 */
public class StrutsSysFieldWatcher implements SysFieldWatcher {
	IWatcherContext watcherContext;
	Object object;

	public StrutsSysFieldWatcher(IWatcherContext watcherContext, Object object) {
		this.watcherContext = watcherContext;
		this.object = object;
	}

	@Override
	public Object getFieldValue(String name) {
		return watcherContext.getFieldValueByName(name, object);
	}

}
