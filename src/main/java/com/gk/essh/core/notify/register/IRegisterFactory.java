/*
 * Contract to pick a register by protocol name and to register listeners.
 */
package com.gk.essh.core.notify.register;

public interface IRegisterFactory {
	public IListenerRegister createRegister(String protocol);
	public void registListener();
}
