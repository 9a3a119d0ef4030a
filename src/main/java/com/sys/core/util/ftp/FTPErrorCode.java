/*
 * Enumerates FTP error kinds, each pairing a fixed integer code, numbered 1 to 19 in declaration
 * order, with a Chinese description returned by getExplain; most operations have both a fail and
 * an exception constant.
 */
package com.sys.core.util.ftp;

public enum FTPErrorCode {

    //定义枚举
    ERR_CONNECT_EXCEPTION(1, "打开连接异常"),
    ERR_DIS_CONNECT_EXCEPTION(2, "关闭连接异常"),
    ERR_LOG_IN_FAIL(3, "登录失败"),
    ERR_LOG_IN_EXCEPTION(4, "登录异常"),
    ERR_LOG_OUT_FAIL(5, "登出失败"),
    ERR_LOG_OUT_EXCEPTION(6, "登出异常"),
    ERR_MARK_DIRECTORY_FAIL(7, "创建目录失败"),
    ERR_MARK_DIRECTORY_EXCEPTION(8, "创建目录异常"),
    ERR_DELETE_DIRECTORY_FAIL(9, "删除目录失败"),
    ERR_DELETE_DIRECTORY_EXCEPTION(10, "删除目录异常"),
    ERR_UPLOAD_FILE_FAIL(11, "上传文件失败"),
    ERR_UPLOAD_FILE_EXCEPTION(12, "上传文件异常"),
    ERR_DOWN_FILE_FAIL(13, "下载文件失败"),
    ERR_DOWN_FILE_EXCEPTION(14, "下载文件异常"),
    ERR_CHANGE_WORKING_DIRECTORY_FAIL(15, "改变工作目录失败"),
    ERR_CHANGE_WORKING_DIRECTORY_EXCEPTION(16, "改变工作目录异常"),
    ERR_NOT_REPLY(17, "服务器应答异常"),
    ERR_DELETE_FILE_FAIL(18, "删除文件失败"),
    ERR_DELETE_FILE_EXCEPTION(19, "删除文件异常");


    //一个整型的属性值
    private final int value;
    /**
     * Human-readable description, in Chinese, set once by the constructor.
     */
    private final String explain;

    /**
     * @return the value
     */
    public int getValue() {
        return value;
    }

    public String getExplain() {
        return explain;
    }

    /**
     * Codes are assigned by hand rather than taken from the ordinal, so reordering the constants
     * keeps each value.
     */
    FTPErrorCode(int v, String e) {
        this.value = v;
        this.explain = e;
    }


}
