package com.gk.sys.sws.core.hpp.listener;

/**
 * Hpp会话监听器
 *
 */
public interface HppListener {

	/**
	 * 当Session关闭时调用;
	 * @param sessionId 会话ID
	 */
	public void sessionClosed(long sessionId);
}
