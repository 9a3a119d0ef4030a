/*
 * Shared status codes and error keys: 900 marks an expected exception, 901 an unexpected one, plus
 * string keys for login and auth failures.
 */
package com.gk.essh.www.filter;

public class ResultCode {
    /** 期望内的异常 */
    public static final int EXPECT_EXCEPTION_STATUS = 900;
    /** 系统不期望内的异常 */
    public static final int SYSTEM_EXCEPTION_STATUS = 901;
    
    /** 全局未知错误*/
    public static final String GLOBAL_UNKNOW_ERROR = "otherexception";
    
    /** 未登录 */
    public static final String GLOBAL_NOT_LOGIN = "nologin";
    
    /** 无权 */
    public static final String GLOBAL_NO_AUTH = "noauth";
}
