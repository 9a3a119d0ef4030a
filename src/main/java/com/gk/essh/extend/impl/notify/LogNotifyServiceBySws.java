/*
 * Implements the same notification persistence contract as LogNotifyService, but over an
 * ILogNotifyDaoBySws. Saving a single bean writes one row carrying the bean's whole listener
 * value, with no splitting per listener. Saving a list converts every bean first and hands the
 * successful conversions to the DAO in one save call. Reads page through rows by listener,
 * optionally with data type, copy each row back into a bean, and return an empty list when nothing
 * matches. setlogNotifyDaoBySws must be called before any other method.
 */
package com.gk.essh.extend.impl.notify;

import com.gk.essh.core.notify.INotifyPersistence;
import com.gk.essh.core.notify.NotifyBo;
import com.gk.essh.extend.entity.LogNotify;
import com.gk.essh.extend.impl.notify.ws.ILogNotifyDaoBySws;
import com.sys.core.util.BeanUtils;
import com.sys.core.util.CollectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogNotifyServiceBySws implements INotifyPersistence {

	/**
	 * Injected only through setlogNotifyDaoBySws and used by every operation.
	 */
	private ILogNotifyDaoBySws logNotifyDaoBySws;

	private static final Logger log = LoggerFactory
			.getLogger(LogNotifyServiceBySws.class);

	@Override
	public void deleteNotifyById(Long id) {
		logNotifyDaoBySws.deleteById(id);
	}

	@Override
	public void deleteNotifyByIds(List<Long> ids) {
		logNotifyDaoBySws.deleteByIds(ids);
	}

	@Override
	public void persist(NotifyBo splitNotify) {

			// The bean's listener value is stored as-is in one row. A failed property copy skips
			// the save silently apart from the logged error.
			LogNotify notify = transformBo2Entity(splitNotify);
			if (notify != null) {
				logNotifyDaoBySws.save(notify);
			}

	}

	@Override
	public void persist(List<NotifyBo> splitNotifys) {
		if (CollectionUtils.isEmpty(splitNotifys)) {
			return;
		}
		// Beans whose copy fails are left out, so the batch may be shorter than the input. If
		// every copy fails, the DAO is not called at all.
		List<LogNotify> notifys = new ArrayList<LogNotify>();
		for (NotifyBo nbo : splitNotifys) {
			LogNotify notify = transformBo2Entity(nbo);
			if (notify != null) {
				notifys.add(notify);
			}
		}
		if (!CollectionUtils.isEmpty(notifys)) {
			logNotifyDaoBySws.save(notifys);
		}
	}

	/**
	 * Copies the bean's properties into a new entity (target first, source second) and sets a
	 * fixed creator. Reflective errors are logged and give null, so the entity is not saved.
	 */
	private LogNotify transformBo2Entity(NotifyBo splitNotify) {
		LogNotify notify = new LogNotify();
		try {
			BeanUtils.copyProperties(notify, splitNotify);
		} catch (IllegalAccessException e) {
			log.error("copy notify error.", e);
			return null;
		} catch (InvocationTargetException e) {
			log.error("copy notify error.", e);
			return null;
		}
		notify.setCreator("notify defalut Persistence");
		return notify;
	}

	/**
	 * Copies an entity back into a new bean. Reflective errors are logged and give null.
	 */
	private NotifyBo transformEntity2Bo(LogNotify notify) {
		NotifyBo splitNotify = new NotifyBo();
		try {
			BeanUtils.copyProperties(splitNotify, notify);
			return splitNotify;
		} catch (IllegalAccessException e) {
			log.error("copy notify error.", e);
			return null;
		} catch (InvocationTargetException e) {
			log.error("copy notify error.", e);
			return null;
		}
	}

	@Override
	public List<NotifyBo> queryNotify(String dataType, String listener) {

		// Default page here passes start 1 and limit 500 to the DAO.
		return queryNotify(dataType, listener, 1, 500);
	}

	@Override
	public List<NotifyBo> queryNotify(String dataType, String listener,
			int start, int limit) {

		// The two names pair with the two values by position, combined as equality filters,
		// ordered ascending by id.
		List<LogNotify> result = logNotifyDaoBySws.queryPage(new String[] {
				"dataType", "listener" }, new Object[] { dataType, listener },
				start, limit, "id", true);

		if (CollectionUtils.isEmpty(result)) {
			return Collections.emptyList();
		}
		List<NotifyBo> resultBos = new ArrayList<NotifyBo>(result.size());
		for (LogNotify notify : result) {
			NotifyBo bo = transformEntity2Bo(notify);
			resultBos.add(bo);
		}
		return resultBos;
	}

	@Override
	public List<NotifyBo> queryNotify(String listener) {
		
		// Listener-only filter expressed as one-element arrays, with the same fixed page of start
		// 1 and limit 500.
		List<LogNotify> result =logNotifyDaoBySws.queryPage(new String[]{"listener"}, new Object[]{listener}, 1, 500, "id", true);
		if (CollectionUtils.isEmpty(result)) {
			return Collections.emptyList();
		}
		List<NotifyBo> resultBos = new ArrayList<NotifyBo>(result.size());
		for (LogNotify notify : result) {
			NotifyBo bo = transformEntity2Bo(notify);
			resultBos.add(bo);
		}
		return resultBos;
		
	}

	@Override
	public List<NotifyBo> queryNotify(String listener, int start, int limit) {

		// Single-name DAO overload with the caller's own start and limit.
		List<LogNotify> result = logNotifyDaoBySws.queryPage("listener",
				listener, start, limit, "id", true);

		if (CollectionUtils.isEmpty(result)) {
			return Collections.emptyList();
		}
		List<NotifyBo> resultBos = new ArrayList<NotifyBo>(result.size());
		for (LogNotify notify : result) {
			NotifyBo bo = transformEntity2Bo(notify);
			resultBos.add(bo);
		}
		return resultBos;
	}

	/**
	 * @param logNotifyDaoBySws
	 *            the logNotifyDaoBySws to set
	 */
	public void setlogNotifyDaoBySws(
			ILogNotifyDaoBySws logNotifyDaoBySws) {
		this.logNotifyDaoBySws = logNotifyDaoBySws;
	}

	@Override
	public void cleanExpireNotifyData(int expire) {
		// Expiry handling, including what expire means, belongs to the DAO.
		logNotifyDaoBySws.cleanExpireData(expire);
	}

	@Override
	public List<String> queryReSendNotify() {

		// Returns whatever list the DAO produces, without conversion.
		return logNotifyDaoBySws.queryReSendNotify();
	}

}
