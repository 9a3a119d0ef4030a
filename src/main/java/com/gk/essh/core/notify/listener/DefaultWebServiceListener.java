/*
 * Passes an incoming event name to NotifyManager, then asks it to send notifications.
 */
package com.gk.essh.core.notify.listener;

import com.gk.essh.core.notify.NotifyManager;

public class DefaultWebServiceListener {
	public void notifys(String event){
		NotifyManager.addNotifyEvent(event);
		NotifyManager.sendNotify();
	}
}
