/*
 * Buffers operation logs in a static in-memory queue and hands them in batches to the
 * "operationLogger" service on the thread executor. setQueue adds an entry, but first drains the
 * queue when it holds exactly 999 entries. run, as a task entity, drains whatever is queued. Both
 * paths go through the synchronized check, which moves the queued entries into a new list, and
 * through queueTask, which logs each entry with directSave true.
 */
package com.gk.essh.core.log;

import com.gk.essh.core.ServiceLocator;
import com.gk.essh.core.executor.ThreadExecutorService;
import com.gk.essh.core.task.AbstractTaskEntity;
import com.sys.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogQueueTask extends AbstractTaskEntity {
	private static final Logger log = LoggerFactory
			.getLogger(LogQueueTask.class);

	private static ConcurrentLinkedQueue<OperationLogBo> queue;
	private static IOperationLogger operationLogger;
	static {
		queue = new ConcurrentLinkedQueue<OperationLogBo>();
		operationLogger = (IOperationLogger) ServiceLocator
				.findService("operationLogger");
	}

	public static void setQueue(OperationLogBo obj) {
		// 达到指定条数先异步保存
		List<OperationLogBo> list = check(false);
		if (CollectionUtils.isNotEmpty(list)) {
			ThreadExecutorService.execute(queueTask(list));
		}

		queue.add(obj);
		log.debug("setqueue size:" + queue.size());
	}

	private static synchronized List<OperationLogBo> check(boolean check) {
		// Unless forced, the queue is drained only at exactly 999 entries, so the incoming entry
		// becomes the first of the next batch.
		if (!check && queue.size() != 999)
			return null;

		Iterator<OperationLogBo> iter = queue.iterator();
		List<OperationLogBo> list = new ArrayList<OperationLogBo>();
		while (iter.hasNext()) {
			list.add(iter.next());
			iter.remove();
		}
		return list;
	}

	private static Runnable queueTask(final List<OperationLogBo> list) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				for (OperationLogBo o : list) {
					// If the service lookup found no logger, the entries in this batch are
					// skipped.
					if (operationLogger != null)
						operationLogger.log(o, true);
				}
			}
		};
		return run;
	}
	@Override
	public void run() {
		log.info("LogQueue Save Task start ...");
		List<OperationLogBo> list = check(true);
		if (CollectionUtils.isNotEmpty(list)) {
			ThreadExecutorService.execute(queueTask(list));
		}
	}

}
