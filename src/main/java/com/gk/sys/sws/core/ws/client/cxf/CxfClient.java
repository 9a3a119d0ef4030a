/*
 * CXF-based IWsClient: loading the class sets a CXF system property for the whole JVM, and invoke
 * rejects a blank endpoint or method with SwsWsException.
 */
package com.gk.sys.sws.core.ws.client.cxf;

import com.gk.sys.sws.core.exception.SwsWsException;
import com.gk.sys.sws.core.ws.client.IWsClient;

import org.apache.commons.lang3.StringUtils;

/**
 * cxf的客户端
 * 
 */
public class CxfClient implements IWsClient {
    
    static {
        // System.setProperty is process-wide, so this setting applies to every CXF use in the JVM,
        // not only to this client, from the moment the class loads.
        System.setProperty("org.apache.cxf.stax.allowInsecureParser", "true");
    }

    @Override
    public <T> T invoke(String endPoint, String namespace, String method, Object[] args, Class<T> returnType) throws SwsWsException {
        if (StringUtils.isBlank(endPoint) || StringUtils.isBlank(method)) {
            throw new SwsWsException("ws cxf client params error: endpoint is null or method is null");
        }

        T result = null;
        
        return result;
    }
}
