/*
 * Holds per-thread state for a request: the servlet request, the servlet response and a lazily
 * created map of named values, each in its own static ThreadLocal, so code on the same thread can
 * read what an earlier step stored without passing it along.
 */
package com.gk.sys.sws.core.ws.server;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 线程本地的上下文
 * <br>
 * 用于在线程内保存请求、响应和自定义参数
 * 
 */
public class LocalThreadContext {

    private static ThreadLocal<HttpServletRequest> HttpRequest = new ThreadLocal<HttpServletRequest>();
    private static ThreadLocal<HttpServletResponse> HttpResponse = new ThreadLocal<HttpServletResponse>();
    private static ThreadLocal<Map<String, Object>> value = new ThreadLocal<Map<String, Object>>();

    public static HttpServletRequest getHttpRequest() {
        return HttpRequest.get();
    }

    public static void setHttpRequest(HttpServletRequest httpRequest) {
        HttpRequest.set(httpRequest);
    }

    public static HttpServletResponse getHttpResponse() {
        return HttpResponse.get();
    }

    public static void setHttpResponse(HttpServletResponse httpResponse) {
        HttpResponse.set(httpResponse);
    }

    /**
     * The map is created on the first store for the thread and reused afterwards; a second put
     * with the same key replaces the earlier value.
     */
    public static void setObject(String key, Object obj) {
        Map<String, Object> map = value.get();
        if (map == null) {
            map = new HashMap<String, Object>();
            value.set(map);
        }
        map.put(key, obj);
    }

    public static Object getObject(String key) {
        Map<String, Object> map = value.get();
        if (map == null) {
            return null;
        }
        return map.get(key);
    }

    /**
     * Only the named values are removed, and the empty map stays attached to the thread; request
     * and response keep their values until they are set again.
     */
    public static void clear() {
        Map<String, Object> map = value.get();
        if (map != null) {
            map.clear();
        }
    }
}
