package com.gk.sys.sws.core.hpp;

import com.gk.sys.sws.core.hpp.codec.HppMessage;
import com.google.protobuf.Message;
import com.google.protobuf.RpcCallback;

/**
 * 
 * 
 * TODO 异步调用回调接口服务
 *
 */
public abstract class HppCallback implements
        RpcCallback<Message> {

    /**
     * 会话通道对象
     */
    private HppChannel channel;
    /**
     * 请求的消息
     */
    private HppMessage message;
    /**
     * 请求超时
     */
    private long timestamp = System.currentTimeMillis();
    /**
     * 错误代码
     */
    private String errorCode = "";

    /**
     * 取得通道
     *
     * @return {@link HppChannel} - 通道对象
     */
    public HppChannel getChannel() {
        return this.channel;
    }

    /**
     * 设置通道
     *
     * @param channel {@link HppChannel} - 通道对象
     */
    public void setChannel(final HppChannel channel) {
        this.channel = channel;
    }

    /**
     * 获得消息
     *
     * @return {@link HppMessage} - 消息对象
     */
    public HppMessage getMessage() {
        return this.message;
    }

    /**
     * 设置消息
     *
     * @param message {@link HppMessage} - 消息对测
     */
    public void setMessage(final HppMessage message) {
        this.message = message;
    }

    /**
     * 获取超时时间
     *
     * @return long - 超时时间
     */
    public long getTimestamp() {
        return timestamp;
    }

    /***
     * 获取错误码
     *
     * @return String - 错误码
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * 设置错误码
     *
     * @param errorCode String - 错误码
     */
    public void setErrorCode(final String errorCode) {
        this.errorCode = errorCode;
    }
}
