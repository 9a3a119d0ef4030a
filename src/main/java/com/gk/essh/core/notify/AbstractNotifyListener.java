/*
 * Base class for listeners that NotifyManager registers. It holds the identify that NotifyManager
 * keys listeners by and the protocol whose needNotify filters items; subclasses supply notifys.
 */
package com.gk.essh.core.notify;

import com.gk.essh.core.notify.protocol.ListenerProtocol;

public abstract class AbstractNotifyListener implements Notifiable {
    // 接口标识
    private String identify;
    // 协议声明
    private ListenerProtocol protocol;
    
	public String getIdentify() {
		return identify;
	}
	public abstract void notifys(String message);
	public void setIdentify(String identify) {
		this.identify = identify;
	}
	public ListenerProtocol getProtocol() {
		return protocol;
	}
	public void setProtocol(ListenerProtocol protocol) {
		this.protocol = protocol;
	}

}
