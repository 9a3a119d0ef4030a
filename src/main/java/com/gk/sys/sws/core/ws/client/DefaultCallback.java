/*
 * Implements Axis2's AxisCallback with empty handlers, so an asynchronous call can be sent while
 * its completion, error, fault and reply are all ignored.
 */
package com.gk.sys.sws.core.ws.client;

import org.apache.axis2.client.async.AxisCallback;
import org.apache.axis2.context.MessageContext;

/**
 * 该回调类为一个无业务逻辑的默认回调类, 用于异步调用时，只发起调用不进行业务操作
 *
 */
public class DefaultCallback implements AxisCallback {

	@Override
	public void onComplete() {
	}

	@Override
	public void onError(Exception arg0) {
	}

	@Override
	public void onFault(MessageContext arg0) {
	}

	@Override
	public void onMessage(MessageContext arg0) {
	}

}
