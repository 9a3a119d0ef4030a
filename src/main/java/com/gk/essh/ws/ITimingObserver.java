package com.gk.essh.ws;

/**
 * 远程校时通知接口
 * @ClassName: ItimingObserver
 *
 */
public interface ITimingObserver {
	public boolean timingNotify(String timestamp);
}
