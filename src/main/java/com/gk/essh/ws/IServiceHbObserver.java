package com.gk.essh.ws;

/**
 * 服务心跳通知接口
 * @ClassName: IServiceHbObserver
 *
 */
public interface IServiceHbObserver {
	/**
	 * @param indexCode 索引代码
	 * @return boolean
	 */
	public boolean serviceHbNotify(String indexCode);
}
