/*
 * Wraps intercepted web service calls, timing each call that returns normally and keeping
 * per-method statistics in a static map shared by all instances. Any Exception from the target is
 * logged and turned into an XML result instead of being rethrown. Debug logging records the client
 * address and arguments before the call, and the return value after it.
 */
package com.gk.sys.sws.core.ws.server;

import com.gk.sys.sws.core.exception.ResultCode;
import com.gk.sys.sws.core.exception.SwsException;
import com.gk.sys.sws.core.utils.convertor.XmlTableUtil;
import com.sys.core.util.StringUtils;

import java.lang.reflect.Array;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AroundWs implements MethodInterceptor {

	/**
	 * Statistics for one method; apart from the first argument store, fields change only while
	 * holding this object's lock in addMethod.
	 */
	public class MethodCount {
		// 方法调用参数、最大时间、调用次数和总时间
		private String Arguments;
		private long maxTime;
		private long count;
		private long totalTime;

		public String getArguments() {
			return Arguments;
		}

		public long getMaxTime() {
			return maxTime;
		}

		public long getCount() {
			return count;
		}

		public long getTotalTime() {
			return totalTime;
		}
	}

	Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * Keyed by declaring class simple name plus method name, e.g. "UserWs.query".
	 */
	public static final Map<String, MethodCount> methodMap = new ConcurrentHashMap<String, MethodCount>();

	/**
	 * putIfAbsent makes concurrent first calls share one entry; a thread that loses the race uses
	 * the winner's entry.
	 */
	private void addMethod(String method, long time, String Arguments) {
		MethodCount m = methodMap.get(method);
		if (m == null) {
			MethodCount created = new MethodCount();
			m = methodMap.putIfAbsent(method, created);
			if (m == null) {
				m = created;
			}
		}

		// 如果还没有记录参数,则先保存本次调用的参数
		if (StringUtils.isBlank(m.getArguments())) {
			m.Arguments = Arguments;
		}

		// Count, maximum and total change together under the lock, so a slower call replaces both
		// maxTime and Arguments; times 30 then 50 give count 2, maxTime 50, totalTime 80.
		synchronized (m) {
			m.count++;

			if (time > m.maxTime) {
				m.Arguments = Arguments;
				m.maxTime = time;
			}
			m.totalTime += time;
		}

	}

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		if (log.isDebugEnabled() && LocalThreadContext.getHttpRequest() != null) {
			String clientIp = null;
			// The forwarded header, when present, is used exactly as sent.
			if (LocalThreadContext.getHttpRequest().getHeader("x-forwarded-for") == null) {
				clientIp = LocalThreadContext.getHttpRequest().getRemoteAddr();
			} else {
				clientIp = LocalThreadContext.getHttpRequest().getHeader("x-forwarded-for");
			}
			log.debug("[" + clientIp + "]" + invocation.getMethod().getName() + "--" + formatArgs(invocation.getArguments()));
		}

		Object re = null;
		try {
			long time = System.currentTimeMillis();
			re = invocation.proceed();
			// Only calls that return normally are recorded; a failing call skips the statistics.
			addMethod(invocation.getMethod().getDeclaringClass().getSimpleName() + "." + invocation.getMethod().getName(),
					System.currentTimeMillis() - time, formatArgs(invocation.getArguments()));
			log.debug("ws invoke succ.aroundws time:" + (System.currentTimeMillis() - time));
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			SwsException p = parseSwsException(e);
			if (p != null) {
				re = XmlTableUtil.convertToXml(null, p.getResultCode(), null, null, null);
			} else {
				ResultCode rc = new ResultCode(-1, "系统错误，请联系管理员");
				re = XmlTableUtil.convertToXml(null, rc, null, null, null);
			}

		}

		if (log.isDebugEnabled()) {
			if (re != null && re.toString().length() > 1024) {
				log.debug(invocation.getMethod().getName() + " return :" + re.toString().substring(0, 1024));
			} else {
				log.debug(invocation.getMethod().getName() + " return :" + re);
			}

		}
		return re;
	}

	/**
	 * Walks the cause chain recursively, stopping at the first SwsException, or at a cause that is
	 * missing or is not an Exception.
	 */
	private SwsException parseSwsException(Exception e) {
		if (e instanceof SwsException) {
			return (SwsException) e;
		}
		Throwable t = e.getCause();
		if (t != null && t instanceof Exception) {
			return parseSwsException((Exception) t);
		}
		return null;
	}

	/**
	 * Ends each argument with ';' and prints arrays as [a,b]; {"x", int[]{1,2}, null} gives
	 * "x;[1,2];null;".
	 */
	private static String formatArgs(Object[] args) {
		if (args == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (Object obj : args) {
			if (obj == null) {
				sb.append("null");
			} else {
				if (obj.getClass().isArray()) {
					int length = Array.getLength(obj);
					sb.append("[");
					for (int i = 0; i < length; i++) {
						sb.append(Array.get(obj, i)).append(",");
					}
					if (length > 0) {
						sb.deleteCharAt(sb.length() - 1);
					}
					sb.append("]");
				} else {
					sb.append(obj);
				}
			}
			sb.append(";");
		}
		return sb.toString();
	}
}
