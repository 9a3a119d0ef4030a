package com.gk.essh.core.notify;

import java.util.List;

/**
 * 创建描述:查询服务<br>
 */
public interface IServiceQueryer {
    /**
     * 
     * 方法的功能描述: 根据服务类型查询可提供服务地址的列表<br>
     * 方法入参:@param serviceType 服务类型<br>
     * 方法入参:@return 可提供的服务地址列表<br>
     * 返回值: List<String><br>
     */
    List<String> getServiceByType(String serviceType);
}
