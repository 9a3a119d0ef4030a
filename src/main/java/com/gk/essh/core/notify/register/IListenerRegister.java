/*
 * Contract for registering a listener described by a ListenerProtocol.
 */
package com.gk.essh.core.notify.register;

import com.gk.essh.core.notify.protocol.ListenerProtocol;

public interface IListenerRegister {
	public void regist(ListenerProtocol protocol);
}
