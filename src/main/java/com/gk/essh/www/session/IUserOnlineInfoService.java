/*
 * Looks up a user's online information by numeric id or by index code.
 */
package com.gk.essh.www.session;

import com.gk.essh.www.bean.UserOnlineInfo;

public interface IUserOnlineInfoService {
    public UserOnlineInfo queryUserInfoById(long id);
    public UserOnlineInfo queryUserInfoByIndexCode(String indexCode);
}
