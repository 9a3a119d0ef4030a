/*
 * Base for classes that talk to the SWS web service: it builds the service address from
 * application attributes and reads the protocol and service type from configuration. getURLPrefix
 * supplies the scheme, getWSLinkInfo supplies the host, port and context part, and getAppIndexCode
 * reads the index code. convertArray and convertNullObject replace null entries before values are
 * sent. The attribute source must be injected with setAppDefine before the address or the index
 * code is read.
 */
package com.gk.essh.extend.impl;

import com.gk.essh.www.app.IApplicationDefine;
import com.sys.core.util.StringUtils;
import com.sys.core.util.cm.ConfigManager;

public abstract class SwsInfoFinder {

    protected static final String namespaceURI = "http://ws.sws.sys.gk.com";

    /**
     * Source of the sws.* and service.index_code attributes; it is null until setAppDefine is
     * called.
     */
    protected IApplicationDefine appDefine;

    /**
     * SWS请求成功的标志。
     */
    protected static final String SWS_REPONSE_SUCCESS = "0";

    private static final String URL_HTTP = "http://";
    private static final String URL_HTTPS = "https://";

    protected String getURLPrefix(){
        String value = ConfigManager.getConfiguration("service-param", "net.protocol");
        // Only a case-insensitive https selects the secure prefix; any other value, or a missing
        // one, gives http.
        if("https".equalsIgnoreCase(value)){
            return URL_HTTPS;
        }
        return URL_HTTP;
    }

    /**
     * 获取SWS链接地址
     */
    protected String getWSLinkInfo() {
        String swsIp = (String) appDefine.getAppAttr("sws.ip");

        String swsPort = (String) appDefine.getAppAttr("sws.ws_port");

        String contextPath = (String) appDefine.getAppAttr("sws.context_path");
        if (!StringUtils.isBlank(contextPath)) {
            contextPath = contextPath + "/";
        } else {
            contextPath = "";
        }

        return swsIp + ":" + swsPort + "/" + contextPath;
    }

    protected String getAppIndexCode() {
        return (String) appDefine.getAppAttr("service.index_code");
    }

    protected String getAppCode() {
        String appCode = "umcc";
        String appConfig = ConfigManager.getConfiguration("system-constant", "service.type");
        if (!StringUtils.isEmpty(appConfig)) {
            // When the service.type entry is empty, umcc is kept; otherwise the configured value
            // is used with surrounding spaces trimmed.
            appCode = appConfig.trim();
        }
        return appCode;
    }

    protected Object convertNullObject(Object object) {
        if (object != null)
            return object;
        // A null argument fails every instanceof test, so null always reaches the final return and
        // becomes the empty string.
        if (object instanceof String)
            return "";
        if (object instanceof Long)
            return new Long(-1);
        if (object instanceof Integer)
            return new Integer(-1);
        if (object instanceof Short)
            return -1;
        if (object instanceof Float)
            return new Float(-1);
        if (object instanceof Double)
            return new Double(-1);
        return "";
    }

    protected Object[] convertArray(Object[] fields) {
        // Null or empty input gives a fresh zero-length array; otherwise a new array of the same
        // length is filled and the input is left unchanged.
        if (fields == null || fields.length < 1) {
            return new Object[0];
        }
        Object[] result = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            result[i] = convertNullObject(fields[i]);
        }
        return result;
    }

    public void setAppDefine(IApplicationDefine appDefine) {
        this.appDefine = appDefine;
    }
}
