/*
 * Adapts an ICASProcessor to xmemcached's CASOperation. getNewValue wraps the cached value in a
 * CasEntry, runs the processor, saves its return value in result and returns the entry's value as
 * the one to store.
 */
package com.gk.sws.cache.core.cacheclient.cas.process;

import net.rubyeye.xmemcached.CASOperation;

public class CommonCasOperation implements CASOperation<Object> {

	private static int simpleMaxTries = 30;
	
	/**
	 * Copied from the static default when the instance is created, so setSimpleMaxTries affects
	 * only instances created later.
	 */
	private int maxTries = simpleMaxTries;
	
	private ICASProcessor processor;
	
	
	private Object result;
	
	
	
	
	
	public static void setSimpleMaxTries(int simpleMaxTries) {
		CommonCasOperation.simpleMaxTries = simpleMaxTries;
	}

	@Override
	public int getMaxTries() {
		return maxTries;
	}

	@Override
	public Object getNewValue(long currentCAS, Object currentValue) {
		CasEntry casEntry = new CasEntry();
		casEntry.setValue(currentValue);
		this.result = this.processor.process(casEntry);
		return casEntry.getValue();
	}

	public ICASProcessor getProcessor() {
		return processor;
	}

	public void setProcessor(ICASProcessor processor) {
		this.processor = processor;
	}

	public Object getResult() {
		return result;
	}

	public void setMaxTries(int maxTries) {
		this.maxTries = maxTries;
	}
	

}
