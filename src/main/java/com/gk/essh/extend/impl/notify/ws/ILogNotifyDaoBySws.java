/*
 * Declares the data operations callers use for LogNotify records: delete by one id or many, paged
 * lookup filtered by key/value pairs, save of one or many, removal of data older than a day count,
 * and a lookup of notifications to resend.
 */
package com.gk.essh.extend.impl.notify.ws;

import com.gk.essh.extend.entity.LogNotify;

import java.io.Serializable;
import java.util.List;

public interface ILogNotifyDaoBySws extends Serializable {
	public void deleteByIds(List<Long> notifyIds);
	public List<LogNotify> queryPage(String[] keys, Object[] params, int page,
			int rows, String orderName, boolean isDesc);
	public List<LogNotify> queryPage(final String key, Object param, int page,
			int rows, String orderName, boolean isDesc);
	public void save(LogNotify notify);
	public void save(List<LogNotify> notifys);
	public void deleteById(Long id);
	public void cleanExpireData(int beforeday);
	/**
	 * 查询需要重新发通知的对象
	 * @return
	 */
	public List queryReSendNotify();
}
