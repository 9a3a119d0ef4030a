/*
 * A single callback that hands observers remote configuration as an XML string.
 */
package com.gk.essh.ws;

/**
 * 远程配置通知接口
 * @ClassName: IRemoteConfigObserver
 *
 */
public interface IRemoteConfigObserver {
	public void remoteCfgNotify(String xml);
}
