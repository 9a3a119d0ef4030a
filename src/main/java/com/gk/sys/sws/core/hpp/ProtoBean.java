/*
 * Carries one protobuf RPC call: the Service, the MethodDescriptor, the raw message bytes, the
 * full service name and an error code. buildReq and buildRsp turn the bytes into a Message using
 * the request or response prototype that the service reports for that method. Both return null
 * unless errorCode is 0 and service, method and bytes are all set, and also return null when the
 * bytes fail to parse.
 */
package com.gk.sys.sws.core.hpp;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Service;

/**
 * 
 *
 * TODO HPP的结构体定义对象
 */
public class ProtoBean {
    /**
     * Service接口对象
     */
    private Service service;
    /**
     * 方法描述对象
     */
    private Descriptors.MethodDescriptor method;
    /**
     * 数据对象包
     */
    private ByteString protobuf;
    /**
     * 服务的全名
     */
    private String fullServiceName;
    /**
     * 错误号
     */
    private int errorCode = 0;

    /**
     * 获取服务接口
     *
     * @return Service - 服务
     */
    public Service getService() {
        return this.service;
    }

    /**
     * 设置服务接口
     *
     * @param service - 服务
     */
    public void setService(final Service service) {
        this.service = service;
    }

    /**
     * 获取方法描述
     *
     * @return MethodDescriptor - 方法描述
     */
    public Descriptors.MethodDescriptor getMethod() {
        return this.method;
    }

    /**
     * 设置方法描述
     *
     * @param method MethodDescriptor - 方法描述
     */
    public void setMethod(final Descriptors.MethodDescriptor method) {
        this.method = method;
    }

    /**
     * 获取传送的Protobuf数据对象
     *
     * @return ByteString - 字节数组
     */
    public ByteString getProtobuf() {
        return this.protobuf;
    }

    /**
     * 设置传送的Protobuf数据对象
     *
     * @param protobuf {@link ByteString} - 字节数组
     */
    public void setProtobuf(final ByteString protobuf) {
        this.protobuf = protobuf;
    }

    public String getFullServiceName() {
        return fullServiceName;
    }

    public void setFullServiceName(String fullServiceName) {
        this.fullServiceName = fullServiceName;
    }

    /**
     * 获得错误代码
     *
     * @return int - 错误码
     */
    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * 设置错误代码
     *
     * @param errorCode int - 错误码
     */
    public void setErrorCode(final int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * 构建Protobuf的Request请求对象
     *
     * @return - Message 请求对象
     */
    public Message buildReq() {
        //定义请求包
        Message messageReq = null;
        // Any non-zero error code, for example 5, skips parsing entirely and yields null, as does
        // a missing service, method or byte string.
        try {
            //如果服务信息存在，则构建
            if (this.errorCode == 0 && this.service != null &&
                    this.method != null &&
                    this.protobuf != null) {
                // The prototype is picked by method, so the same bytes decode as the request type
                // here and as the response type in buildRsp; mergeFrom throws
                // InvalidProtocolBufferException on malformed bytes.
                Message.Builder builder = this.service
                        .getRequestPrototype(this.method)
                        .newBuilderForType().mergeFrom(this.protobuf);
                if (builder != null) {
                    // buildPartial skips the required-field check that build performs, so a
                    // message missing required fields is still returned instead of throwing.
                    messageReq = builder.buildPartial();
                }
            }

        } catch (InvalidProtocolBufferException e) {
            // Parse failures are printed and swallowed, leaving messageReq null, so callers only
            // see a null result.
            e.printStackTrace();
        }
        return messageReq;
    }

    /**
     * 构建Protobuf的Response 响应对象
     *
     * @return Message - 响应
     */
    public Message buildRsp() {
        //定义响应包
        Message messageRsp = null;
        try {
            //如果服务信息存在，则构建
            if (this.errorCode == 0 && this.service != null &&
                    this.method != null &&
                    this.protobuf != null) {
                // Same steps as buildReq, but decoding with the method's response prototype.
                Message.Builder builder = this.service
                        .getResponsePrototype(this.method)
                        .newBuilderForType().mergeFrom(this.protobuf);
                if (builder != null) {
                    // buildPartial here too, so incomplete responses are returned rather than
                    // rejected.
                    messageRsp = builder.buildPartial();
                }
            }

        } catch (InvalidProtocolBufferException e) {
            // A malformed response is printed and swallowed; the caller receives null.
            e.printStackTrace();
        }
        return messageRsp;
    }
}
