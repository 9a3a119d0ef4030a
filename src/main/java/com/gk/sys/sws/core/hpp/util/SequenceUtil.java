/*
 * Three independent wrapping counters for rpc, service and mq sequence numbers. Each is guarded by
 * the class lock and yields 1 through Integer.MAX_VALUE - 1 before restarting at 1.
 */
package com.gk.sys.sws.core.hpp.util;

public class SequenceUtil {
	private static int rpcSequence = 1;
	private static int serviceSequence = 1;
	private static int mqSequence = 1;

	public synchronized static int getRpcSequence() {
		if (rpcSequence == Integer.MAX_VALUE) {
			rpcSequence = 1;
		}
		return rpcSequence++;
	}

	public synchronized static int getServiceSequence() {
		if (serviceSequence == Integer.MAX_VALUE) {
			serviceSequence = 1;
		}
		return serviceSequence++;
	}

	public synchronized static int getMqSequence() {
		if (mqSequence == Integer.MAX_VALUE) {
			mqSequence = 1;
		}
		return mqSequence++;
	}
}
