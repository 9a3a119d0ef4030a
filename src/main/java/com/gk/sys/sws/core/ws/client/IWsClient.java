package com.gk.sys.sws.core.ws.client;

import com.gk.sys.sws.core.exception.SwsWsException;

public interface IWsClient {

    /**
     * 调用ws接口并返回接口结果
     * 
     * @param endPoint
     * @param namespace
     * @param method
     * @param args
     * @param returnType
     * @return
     * @throws SwsWsException
     */
    public <T> T invoke(String endPoint, String namespace, String method, Object[] args, Class<T> returnType) throws SwsWsException;
}
