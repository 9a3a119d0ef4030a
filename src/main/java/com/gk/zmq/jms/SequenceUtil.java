/*
 * Hands out four independent process-wide counters for sequence, session, consumer and producer
 * ids. Each getter is synchronized on the class, returns the current value and then increments it,
 * so concurrent callers never receive the same value from one counter before it wraps.
 */
package com.gk.zmq.jms;

/**
 * 辅助JVM级的单例的id生成器
 *
 */
public class SequenceUtil {
    private static long sequenceId = 1l;
    private static long sessionId = 1l;
    private static long consumerId = 1l;
    private static long producerId = 1l;

    public static synchronized long getSequenceId() {
        // When the counter reaches Long.MAX_VALUE it is reset to 1 first, so MAX_VALUE is never
        // returned and ids start repeating from 1 after wrapping.
        if (sequenceId == Long.MAX_VALUE) {
            sequenceId = 1L;
        }
        return sequenceId++;
    }

    public static synchronized long getSessionId() {
        if (sessionId == Long.MAX_VALUE) {
            sessionId = 1L;
        }
        return sessionId++;
    }

    public static synchronized long getConsumerId() {
        if (consumerId == Long.MAX_VALUE) {
            consumerId = 1L;
        }
        return consumerId++;
    }

    public static synchronized long getProducerId() {
        if (producerId == Long.MAX_VALUE) {
            producerId = 1L;
        }
        return producerId++;
    }
}
