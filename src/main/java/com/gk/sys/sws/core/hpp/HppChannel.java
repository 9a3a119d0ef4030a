package com.gk.sys.sws.core.hpp;

import com.gk.sys.sws.core.hpp.util.ContextUtil;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.session.IoSession;

/**
 * 
 * TODO 抽象连接会话类
 */
public class HppChannel {

    // 会话的类型
    private String type;
    // 会话对象
    private IoSession session;
    // 目地机器的IP
    private String host;
    // 目地机器的端口
    private int port;
    // 是否已经被清零了
    private boolean isClear = false;
    // 是否是短连接,默认：否
    private boolean isShort = false;

    public HppChannel() {

    }

    /**
     * 会话通道回调事件
     */
    private ConcurrentHashMap<String, HppCallback> callback = new ConcurrentHashMap<String, HppCallback>();

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(final String type) {
        this.type = type;
    }

    /**
     * @return the session
     */
    public IoSession getSession() {
        return session;
    }

    /**
     * @param session the session to set
     */
    public void setSession(final IoSession session) {
        this.session = session;
    }

    /**
     * @return the host
     */
    public String getHost() {
        return host;
    }

    /**
     * @param host the host to set
     */
    public void setHost(final String host) {
        this.host = host;
    }

    /**
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * @param port the port to set
     */
    public void setPort(final int port) {
        this.port = port;
    }

    /**
     * @return the isShort
     */
    public boolean isShort() {
        return isShort;
    }

    /**
     * @param isShort the isShort to set
     */
    public void setShort(boolean isShort) {
        this.isShort = isShort;
    }

    /**
     * 获取，返回的回调事件Map
     *
     * @return
     */
    public ConcurrentHashMap<String, HppCallback> getCallback() {
        return this.callback;
    }

    /**
     * 增加，一个回调事件
     *
     * @param key
     * @param callback
     */
    public boolean addCallback(final String key, final HppCallback callback) {
        this.callback.put(key, callback);
        return true;
    }

    /**
     * 删除，一个回调事件
     *
     * @param key
     */
    public HppCallback delCallback(final String key) {
        return this.callback.remove(key);
    }

    /**
     * 会话关闭事件
     */
    public boolean sessionClose(final boolean immediately) {
        if (this.session != null) {

            this.session.close(immediately).addListener(IoFutureListener.CLOSE);

            this.clear();
            return true;
        }
        return false;
    }

    /**
     * 清除数据
     */
    public void clear() {
        if (!this.isClear) {
            this.callback.clear();
            if ("HPP_CLIENT_".equals(this.type) && this.session != null) {
                String host = this.host + ":" + this.port;

                ContextUtil.delClientSession(host, this.session.getId());		//删除等于当前session的ID
            }
            this.session = null;
        }
        this.isClear = true;
    }

}
