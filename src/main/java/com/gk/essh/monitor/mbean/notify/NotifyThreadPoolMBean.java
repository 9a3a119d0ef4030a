/*
 * Supplies NotifyManager's executor to the inherited thread-pool monitoring. It returns null when
 * there is no executor or when the executor is not a ThreadPoolExecutor.
 */
package com.gk.essh.monitor.mbean.notify;

import com.gk.essh.core.notify.NotifyManager;
import com.gk.essh.monitor.mbean.executor.EsshCoreThreadPoolMBean;

import java.util.concurrent.ThreadPoolExecutor;

public class NotifyThreadPoolMBean extends EsshCoreThreadPoolMBean{

	protected ThreadPoolExecutor getThreadPoolExecutor(){
		if(NotifyManager.getExecutor()==null)
			return null;
		
		if(NotifyManager.getExecutor() instanceof ThreadPoolExecutor){
			return (ThreadPoolExecutor)NotifyManager.getExecutor();
		}
		return null;
	}
}
