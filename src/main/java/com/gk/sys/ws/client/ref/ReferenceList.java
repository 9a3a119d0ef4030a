/*
 * Keeps a first-in first-out pool of stubs through weak references, so a pooled stub with no other
 * references can be garbage collected. Every offer and poll first purges references the collector
 * has enqueued in rq.
 */
package com.gk.sys.ws.client.ref;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.axis2.client.Stub;

public class ReferenceList {
	Queue<WeakReference<Stub>> queue = new LinkedList<>();
	ReferenceQueue<Stub> rq = new ReferenceQueue<>();

	public synchronized Stub offer(Stub stub) {
		clearQueue();
		WeakReference<Stub> ref = new WeakReference<Stub>(stub, rq);
		queue.offer(ref);
		return stub;
	}

	/**
	 * Not synchronized itself; it runs only inside offer and poll, which hold the lock.
	 */
	private void clearQueue() {
		Reference<? extends Stub> wk = null;
		while ((wk = rq.poll()) != null) {
			queue.remove(wk);
		}
	}

	public synchronized boolean remove(WeakReference<Stub> wk) {
		return queue.remove(wk);
	}

	public synchronized Stub poll() {
		clearQueue();
		WeakReference<Stub> wk = null;
		Stub stub = null;
		// skip references whose stub has already been collected
		do {
			if (wk != null) {
				queue.remove(wk);
			}
			wk = queue.poll();
		} while (wk != null && (stub = wk.get()) == null);
		return stub;
	}
}
