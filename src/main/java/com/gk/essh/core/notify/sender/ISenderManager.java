package com.gk.essh.core.notify.sender;

import com.gk.essh.core.notify.Notifiable;

public interface ISenderManager {
	
	/**
	 * <p>
	 * 通知监听者
	 * </p>
	 * 
	 * @param notify
	 * @param listener
	 */
	public abstract void sendNotify(String notify, Notifiable listener);

}
