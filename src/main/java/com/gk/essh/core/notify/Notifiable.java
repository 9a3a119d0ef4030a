package com.gk.essh.core.notify;

import com.gk.essh.core.notify.protocol.ListenerProtocol;

/**
 * 创建描述: 定义通知服务的接口<br>
 */
public interface Notifiable {
    /**
     * 
     * 方法的功能描述: 获取接口标识<br>
     * 方法的逻辑返回标识属性<br>
     * 方法入参:@return<br>
     * 返回值: String<br>
     */
    public String getIdentify();

    /**
     * 
     * 方法的功能描述: 设置接口标识符<br>
     * 方法的逻辑设置实例的标识符<br>
     * 方法入参:@param identify 接口标识<br>
     * 返回值: void<br>
     */
    public void setIdentify(String identify);

    /**
     * 
     * 方法的功能描述: 发送通知<br>
     * 方法入参:@param message<br>
     * 返回值: void<br>
     */
    public void notifys(String message);

    /**
     * 
     * 方法的功能描述: 获取通知协议<br>
     * 方法的逻辑返回通知协议属性<br>
     * 方法入参:@return<br>
     * 返回值: ListenerProtocol<br>
     */
    public ListenerProtocol getProtocol();

    /**
     * 
     * 方法的功能描述: 设置通知协议<br>
     * 方法入参:@param protocol<br>
     * 返回值: void<br>
     */
    public void setProtocol(ListenerProtocol protocol);
}
