/*
 * Stores notifications as LogNotify rows through an injected DAO and reads them back as NotifyBo
 * beans. Saving splits the bean's comma-separated listener value and writes one row per listener,
 * each built by copying the bean's properties into a fresh entity. Queries filter by data type
 * and/or listener, and each row found is copied back into a bean. Deletion, expiry cleanup and the
 * resend lookup pass straight to the DAO. setLogNotifyDao must be called before any other method,
 * since every operation uses the DAO.
 */
package com.gk.essh.extend.impl.notify;

import com.gk.essh.core.notify.INotifyPersistence;
import com.gk.essh.core.notify.NotifyBo;
import com.gk.essh.extend.entity.LogNotify;
import com.gk.essh.extend.impl.notify.dao.ILogNotifyDao;
import com.sys.core.util.BeanUtils;
import com.sys.core.util.CollectionUtils;
import com.sys.core.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogNotifyService implements INotifyPersistence {

	/**
	 * Injected only through setLogNotifyDao and used by every operation.
	 */
	private ILogNotifyDao<LogNotify> logNotifyDao;

	private static final Logger log = LoggerFactory
			.getLogger(LogNotifyService.class);

	@Override
	public void deleteNotifyById(Long id) {
		logNotifyDao.deleteById(id);
	}

	@Override
	public void deleteNotifyByIds(List<Long> ids) {
		logNotifyDao.deleteByIds(ids);
	}

	@Override
	public void persist(NotifyBo splitNotify) {
		if (splitNotify == null) {
			return;
		} else {
			String listeners = splitNotify.getListener();
			// A null or empty listener value saves nothing, so a bean with no listeners leaves no
			// row.
			if (StringUtils.isEmpty(listeners)) {
				return;
			}

			// Splits on bare commas without trimming. "a,b" yields rows for "a" and "b", "a, b"
			// stores " b" with its leading space, and "a," yields only "a" because String.split
			// drops trailing empty strings.
			String[] listenerNames = listeners.split(",");
			for (String listener : listenerNames) {
				// A fresh entity is built for each listener, so each save gets its own object. If
				// one copy fails, only that listener is skipped and the loop goes on.
				LogNotify notify = transformBo2Entity(splitNotify);
				if (notify != null) {
					notify.setListener(listener);
					logNotifyDao.save(notify);
				}
			}
		}
	}

	@Override
	public void persist(List<NotifyBo> splitNotifys) {
		if (CollectionUtils.isEmpty(splitNotifys)) {
			return;
		}
		for (NotifyBo nbo : splitNotifys) {
			persist(nbo);
		}
	}

	/**
	 * BeanUtils.copyProperties takes the target first and the source second, so same-named
	 * properties flow from the bean into the new entity before the fixed creator is set. A
	 * reflective failure is logged and returns null, which the caller treats as "skip this save".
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
	 * Reverse copy, from entity to bean. A reflective failure is logged and gives null.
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

		// Default page: up to 500 rows, starting at offset 0.
		return queryNotify(dataType, listener, 0, 500);
	}

	@Override
	public List<NotifyBo> queryNotify(String dataType, String listener,
			int start, int limit) {

		// Both names are matched by equality together. The DAO also keeps only rows with normal
		// status and sorts them ascending by id.
		List<LogNotify> result = logNotifyDao.queryPage(new String[] {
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
		return null;
	}

	@Override
	public List<NotifyBo> queryNotify(String listener, int start, int limit) {

		// Single-name overload of the DAO query, filtering on listener only, sorted ascending by
		// id.
		List<LogNotify> result = logNotifyDao.queryPage("listener", listener,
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

	/**
	 * @param logNotifyDao
	 *            the logNotifyDao to set
	 */
	public void setLogNotifyDao(ILogNotifyDao<LogNotify> logNotifyDao) {
		this.logNotifyDao = logNotifyDao;
	}

	@Override
	public void cleanExpireNotifyData(int expire) {
		// expire is a number of days. The Hibernate DAO does nothing when it is zero or negative.
		logNotifyDao.cleanExpireData(expire);
	}

	@Override
	public List<String> queryReSendNotify() {
		 return logNotifyDao.queryReSendNotify();
	}

}
