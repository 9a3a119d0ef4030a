/*
 * Looks up a user's online details through SOAP calls made with ClientUtil.callWs. The endpoint
 * address comes from the SwsInfoFinder base class. queryUserInfoById makes two calls: it looks up
 * the user, then looks up that user's organisation and copies the organisation fields over.
 * queryUserInfoByIndexCode makes one call by code. Every call shares one outcome scheme: a
 * SwsConnectException with code -1 when the response cannot be converted, the remote result code
 * when it is not "0", and -2 on an AxisFault. A successful call yields null when there are no
 * rows.
 */
package com.gk.essh.extend.impl.session.ws;

import com.gk.essh.extend.impl.SwsInfoFinder;
import com.gk.essh.extend.impl.notify.ws.SwsConnectException;
import com.gk.essh.www.bean.UserOnlineInfo;
import com.gk.essh.www.session.IUserOnlineInfoService;
import com.gk.sys.ws.client.ClientUtil;
import com.gk.sys.ws.util.WsResponse;
import com.gk.sys.ws.util.WsResponseUtils;
import com.sys.core.util.CollectionUtils;

import org.apache.axis2.AxisFault;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UserOnlineInfoServiceBySws
 */
public class UserOnlineInfoServiceBySws 
        extends SwsInfoFinder 
        implements IUserOnlineInfoService{
    
    private static final Logger log = LoggerFactory.getLogger(UserOnlineInfoServiceBySws.class);

    /**
     * Returns null when the user lookup finds no row. An exception from either lookup propagates,
     * so a failing organisation call fails the whole query.
     */
    @Override
    public UserOnlineInfo queryUserInfoById(long userId) {
        
        UserOnlineInfo info = queryUserInfo(userId);
        if(info != null){
            // userId is set from the argument, not taken from the converted response.
            info.setUserId(userId);
            UserOnlineInfo orgInfo = queryOrgInfo(info.getOrgId());
            // If no organisation row is found, the organisation fields keep whatever the user
            // lookup filled in.
            if(orgInfo != null){
                info.setDomianId(orgInfo.getDomianId());
                info.setOrgId(orgInfo.getOrgId());
                info.setOrgName(orgInfo.getOrgName());
                info.setOrgIndexCode(orgInfo.getOrgIndexCode());
            }
        }
        return info;
    }
    
    
    private UserOnlineInfo queryOrgInfo(long orgId){
        String indexCode = getAppIndexCode();
        // Same method as queryUserInfo except for the second argument, 3000 here against 2000
        // there, and the converter used on the result.
        Object[] args = {indexCode, 3000, orgId};
        // The three parts are joined with no separator added between them.
        String url = getURLPrefix() + getWSLinkInfo() + "services/CommonService";
        String method = "getResourceById";
        try {
            // The guard avoids building the log string when debug logging is off.
            if(log.isDebugEnabled()){
                log.debug("request sws:" 
                        + url + ":" + method);
            }
            String result = ClientUtil.callWs(url, method, "http://ws.sws.sys.gk.com", args);
            if(log.isDebugEnabled()){
                log.debug(result);
            }
            OrgOnlineInfoConverter converter = new OrgOnlineInfoConverter();
            WsResponse<UserOnlineInfo> response = WsResponseUtils.convertResponse(
                    result, converter);
            // Only the result code "0" counts as success.
            if(response == null || !"0".equals(response.getResultCode())){
                SwsConnectException connectException = new SwsConnectException();
                if(response == null){
                    connectException.setCode("-1");
                }else{
                    connectException.setCode(response.getResultCode());
                }
                throw connectException;
            }
            if(CollectionUtils.isEmpty(response.getRows())){
                return null;
            }
            // When several rows come back, only the first is used.
            return  response.getRows().get(0);
        } catch (AxisFault e) {
            log.error("call sws error", e);
            // The AxisFault is kept as the cause, and the code -2 marks a transport failure, not a
            // remote error code.
            SwsConnectException connectException = new SwsConnectException(e);
            connectException.setCode("-2");
            throw connectException;
        }
    }
    
    /**
     * Same steps as queryOrgInfo, but the rows are parsed with UserOnlineInfoConverter.
     */
    private UserOnlineInfo queryUserInfo(long userId){
        String indexCode = getAppIndexCode();
        Object[] args = {indexCode, 2000, userId};
        String url = getURLPrefix() + getWSLinkInfo() + "services/CommonService";
        String method = "getResourceById";
        try {
            if(log.isDebugEnabled()){
                log.debug("request sws:" 
                        + url + ":" + method);
            }
            String result = ClientUtil.callWs(url, method, "http://ws.sws.sys.gk.com", args);
            if(log.isDebugEnabled()){
                log.debug(result);
            }
            UserOnlineInfoConverter converter = new UserOnlineInfoConverter();
            WsResponse<UserOnlineInfo> response = WsResponseUtils.convertResponse(
                    result, converter);
            if(response == null || !"0".equals(response.getResultCode())){
                SwsConnectException connectException = new SwsConnectException();
                if(response == null){
                    connectException.setCode("-1");
                }else{
                    connectException.setCode(response.getResultCode());
                }
                throw connectException;
            }
            if(CollectionUtils.isEmpty(response.getRows())){
                return null;
            }
            return  response.getRows().get(0);
        } catch (AxisFault e) {
            log.error("call sws error", e);
            SwsConnectException connectException = new SwsConnectException(e);
            connectException.setCode("-2");
            throw connectException;
        }
    }


    /**
     * Uses ICommonService and getResourceDetailByCodes with a one-element code array. Unlike
     * queryUserInfoById, it makes no organisation call and does not set userId.
     */
    @Override
    public UserOnlineInfo queryUserInfoByIndexCode(String userIndexCode) {
        String indexCode = getAppIndexCode();
        Object[] args = {indexCode, 2000, new String[]{userIndexCode}};
        String url = getURLPrefix() + getWSLinkInfo() + "services/ICommonService";
        String method = "getResourceDetailByCodes";
        try {
            if(log.isDebugEnabled()){
                log.debug("request sws:" 
                        + url + ":" + method);
            }
            String result = ClientUtil.callWs(url, method, "http://ws.sws.sys.gk.com", args);
            if(log.isDebugEnabled()){
                log.debug(result);
            }
            UserOnlineInfoConverter converter = new UserOnlineInfoConverter();
            WsResponse<UserOnlineInfo> response = WsResponseUtils.convertResponse(
                    result, converter);
            if(response == null || !"0".equals(response.getResultCode())){
                SwsConnectException connectException = new SwsConnectException();
                if(response == null){
                    connectException.setCode("-1");
                }else{
                    connectException.setCode(response.getResultCode());
                }
                throw connectException;
            }
            if(CollectionUtils.isEmpty(response.getRows())){
                return null;
            }
            return  response.getRows().get(0);
        } catch (AxisFault e) {
            log.error("call sws error", e);
            SwsConnectException connectException = new SwsConnectException(e);
            connectException.setCode("-2");
            throw connectException;
        }
        
    }
    
    
    
}
