/*
 * Resolves a service type to a list of "ip:port[/context]" addresses by asking the SWS common web
 * service, and caches each answer per type in serviceMap. getServiceByType builds the endpoint
 * once through getUrl, passes the instance code taken from appDefine, parses the XML reply with
 * dom4j and reads each row's attributes through getAttrAsString. setAppDefine must be called
 * before any lookup, because getUrl and getSelfIndexCode both read appDefine.
 */
package com.gk.essh.core.notify;

import com.gk.essh.www.app.IApplicationDefine;
import com.gk.sys.ws.client.ClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 创建描述: 默认的通知服务查询者<br>
 */
public class DefaultServiceQueryer implements IServiceQueryer {
    // 定义私有成员变量--服务名与服务地址的对照表
    private Map<String, List<String>> serviceMap = new HashMap<String, List<String>>();
    // 定义私有成员变量--应用需求定义接口
    private IApplicationDefine appDefine;
    // 日志记录器
    private Logger log = LoggerFactory.getLogger(getClass());
    // SWS公共服务的完整URL地址
    private String swsCommonServiceUrl;

    /**
     * 
     * 方法的功能描述: 根据服务名称查询服务地址<br>
     * 方法的逻辑1、查询服务对照表2、无对应的查询服务地址<br>
     * 方法入参:@param serviceType 服务名称<br>
     * 返回值: List<String> 服务地址的列表<br>
     */
    public List<String> getServiceByType(String serviceType) {
        // A cached list, even an empty one, is returned without a remote call, so a type whose
        // reply had no rows stays empty for the life of this object.
        List<String> list = serviceMap.get(serviceType);
        if (list == null) {
            list = new ArrayList<String>();
            // The empty list is registered before the call so it can be filled in place; the catch
            // block removes it again so that a failed lookup is retried on the next call.
            serviceMap.put(serviceType, list);
            try {
                String re = (String) ClientUtil.callWs(this.getUrl(), "getServiceByServiceType",
                    "http://ws.sws.sys.gk.com",
                    new Object[] { getSelfIndexCode(), serviceType, getSelfIndexCode(), 0L });
                Document doc = DocumentHelper.parseText(re);
                // Only row elements under table/rows are read; a reply of any other shape yields
                // no addresses.
                List<Node> nodes = doc.selectNodes("table/rows/row");
                for (Node n : nodes) {
                    Element e = (Element) n;
                    String ip = getAttrAsString(e, "ip");
                    String port = getAttrAsString(e, "ws_port");
                    String contextPath = getAttrAsString(e, "context_path");
                    String str = ip + ":" + port;
                    if (!StringUtils.isEmpty(contextPath)) {
                        str += ("/" + contextPath);
                    }
                    list.add(str);
                }
            } catch (Exception e) {
                log.error("get service from sws error:" + e.getMessage(), e);
                // The caller still receives the empty list here, so an empty result does not tell
                // a failed query from one with no rows.
                serviceMap.remove(serviceType);
            }
        }
        return list;
    }

    /**
     * 
     * 方法的功能描述: 取出元素的属性文本，属性不存在时返回空串<br>
     * 方法入参:@param e
     * 方法入参:@param attrName 属性名称<br>
     * 返回值: String 属性定义文本<br>
     */
    private String getAttrAsString(Element e, String attrName) {
        Attribute attr = e.attribute(attrName);
        if (attr == null) {
            return "";
        }
        // A missing attribute or null text becomes an empty string, so the caller can concatenate
        // the results without null checks.
        return attr.getText() == null ? "" : attr.getText();
    }

    /**
     * 
     * 方法的功能描述: 获取当前SSH&SHB应用实例的编码<br>
     * 方法的逻辑1、返回宿主实例应用需求定义接口
     * 
     * @return 系统编码
     */
    public String getSelfIndexCode() {
        return appDefine.getIndexCode();
    }

    /**
     * 
     * 方法的功能描述: 取出本系统SWS公共服务地址<br>
     * 方法的逻辑1、如果已经赋值，则直接返回2、否则拼接SWS公共服务的完整URL地址<br>
     * 返回值: String<br>
     */
    private String getUrl() {
        // The URL is built on first use and then kept, so later changes to the sws attributes are
        // not picked up.
        if (this.swsCommonServiceUrl == null) {
            // 拼接SWS公共服务的完整URL地址
            this.swsCommonServiceUrl = ConfigUtil.getNetProtocol() + "://" + this.appDefine.getAppAttr("sws.ip") + ":"
                + this.appDefine.getAppAttr("sws.ws_port") + "/";
            String root = this.appDefine.getAppAttr("sws.context_path").toString();
            if (!org.apache.commons.lang3.StringUtils.isEmpty(root)) {
                this.swsCommonServiceUrl += (this.appDefine.getAppAttr("sws.context_path") + "/");
            }
            this.swsCommonServiceUrl += "services/ICommonService";
        }
        // 返回SWS公共服务的完整URL地址
        return this.swsCommonServiceUrl;
    }

    /**
     * 
     * 方法的功能描述: 设置应用需求定义接口<br>
     * 方法的逻辑设置 appDefine<br>
     * 方法入参:@param appDefine <br>
     * 返回值: void<br>
     */
    public void setAppDefine(IApplicationDefine appDefine) {
        this.appDefine = appDefine;
    }
}
