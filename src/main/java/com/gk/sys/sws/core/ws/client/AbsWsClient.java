package com.gk.sys.sws.core.ws.client;

import com.gk.sys.sws.core.exception.SwsWsException;

import org.apache.axis2.AxisFault;
import org.apache.axis2.engine.AxisError;
import org.apache.commons.lang3.StringUtils;

/**
 * WS客户端组件抽象类
 * 
 */
public abstract class AbsWsClient implements IWsClient {

    /**
     * Webservice客户端使用的超时时间
     */
    public static final int CLIENT_TIME_OUT = 5000;

    /**
     * 子类必须重写此方法获取namespace
     * 
     * @return namespace
     */
    public String getNamespace() {
        return null;
    }

    /**
     * 子类必须重写此方法获取endpoint
     * 
     * @return endpointurl
     */
    public String getEndPoint() {
        return null;
    }

    /**
     * 调用ws接口并返回接口结果
     * 
     * @param method	方法名
     * @param args	参数值
     * @param returnType	返回值类型
     * @return 返回执行结果
     * @throws AxisFault	
     */
    public <T> T call(String method, Object[] args, Class<T> returnType) throws AxisFault {
        return call(getEndPoint(), getNamespace(), method, args, returnType);
    }

    /**
     * 调用ws接口并返回接口结果
     * @param endpoint	url地址
     * @param namespace	命名空间
     * @param method	方法名
     * @param args		参数值
     * @param returnType	返回值类型
     * @return		返回执行结果
     * @throws AxisFault
     */
    public <T> T call(String endpoint, String namespace, String method, Object[] args, Class<T> returnType) throws AxisFault {
        if (StringUtils.isBlank(endpoint) || StringUtils.isBlank(namespace) || StringUtils.isBlank(method)) {
            throw new AxisError("ws client error: endpoint or namespace or method is null");
        }

        return com.gk.sys.ws.client.ClientUtil.callWs(endpoint, method, namespace, args, returnType);
    }

    /**
     * 调用ws接口，不等待接口结果
     * 
     * @param method	方法名
     * @param args	参数值
     * @throws AxisFault
     */
    public void callWithoutResponse(String method, Object[] args) throws AxisFault {
        callWithoutResponse(getEndPoint(), getNamespace(), method, args);
    }

    /**
     * 调用ws接口，不等待接口结果
     * @param endpoint	url地址
     * @param namespace	命名空间
     * @param method	方法名
     * @param args		参数值
     * @throws AxisFault
     */
    public void callWithoutResponse(String endpoint, String namespace, String method, Object[] args) throws AxisFault {
        if (StringUtils.isBlank(endpoint) || StringUtils.isBlank(namespace) || StringUtils.isBlank(method)) {
            throw new AxisError("ws client error: endpoint is null or method is null");
        }
        com.gk.sys.ws.client.ClientUtil.callWsNonBlock(endpoint, method, namespace, args);
    }

    @Override
    public <T> T invoke(String endPoint, String namespace, String method, Object[] args, Class<T> returnType) throws SwsWsException {
        T result = null;
        try {
            result = call(endPoint, namespace, method, args, returnType);
        } catch (AxisFault e) {
            throw new SwsWsException("ws client invoke AxisFault", e);
        }
        return result;
    }
}
