/*
 * Adapts the static ThreadExecutorService to the Executor interface so it can be injected as a
 * bean.
 */
package com.gk.essh.core.executor;

import java.util.concurrent.Executor;

/**
 * Description:定义可用于spring注入的bean
 * 
 */
public class ExecutorBean implements Executor {
	@Override
	public void execute(Runnable command) {
		ThreadExecutorService.execute(command);
	}

}
