/*
 * Turns one web-service result row, given as an attribute map, into a UserOnlineInfo holding
 * organisation data. A null or empty map yields null. Each known key fills one field, and unknown
 * keys are ignored. Here "id" fills orgId, not a user id.
 */
package com.gk.essh.extend.impl.session.ws;

import com.gk.essh.www.bean.UserOnlineInfo;
import com.gk.sys.ws.util.IWsResponseConverter;
import com.sys.core.util.CollectionUtils;

import java.util.Map;

/**
 * OrgOnlineInfoConverter
 */
public class OrgOnlineInfoConverter implements IWsResponseConverter<UserOnlineInfo>{

    /**
     * convert
     * 
     * @see com.gk.sys.ws.util.IWsResponseConverter#convert(java.util.Map)
     */
    @Override
    public UserOnlineInfo convert(Map<String, String> attributes) {
        if(CollectionUtils.isEmpty(attributes)){
            return null;
        }
        UserOnlineInfo userInfo = new UserOnlineInfo();
        // Key order does not matter, since each key maps to its own field and then skips the rest
        // of the checks.
        for(Map.Entry<String, String> entry : attributes.entrySet()){
            String key = entry.getKey();
            String value = entry.getValue();
            if("level".equals(key)){
                // Long.parseLong throws NumberFormatException for a null or non-numeric value in
                // any of the three numeric keys.
                userInfo.setPriority(Long.parseLong(value));
                continue;
            }
            if("loginAccount".equals(key)){
                userInfo.setUserAccount(value);
                continue;
            }
            if("id".equals(key)){
                userInfo.setOrgId(Long.parseLong(value));
                continue;
            }
            if("domainId".equals(key)){
                userInfo.setDomianId(Long.parseLong(value));
                continue;
            }
            if("orgName".equals(key)){
                userInfo.setOrgName(value);
                continue;
            }
            if("orgInternalCode".equals(key)){
                userInfo.setOrgIndexCode(value);
                continue;
            }
        }
        return userInfo;
    }
    
}
