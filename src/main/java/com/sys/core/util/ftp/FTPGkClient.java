/*
 * Wraps one Apache Commons Net FTPClient session to upload, download, stream and delete files and
 * directories on one server. The constructor only stores settings; callers then run init()
 * (connect, login, reply check), any number of operations, and finally close(). Every public
 * operation first moves the shared client's working directory and then acts on a name relative to
 * it, so the directory set by one call carries over into the next. Each failure becomes an
 * FTPException carrying a host/user message and an FTPErrorCode, with separate codes for a refused
 * command and an IOException.
 */
package com.sys.core.util.ftp;

import com.sys.core.util.IOUtils;
import com.sys.core.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 实现FTP文件传输
 */
public class FTPGkClient {

    /**
     * Only connect() and disconnect() write to this logger, at info level, to mark when a session
     * opens and closes.
     */
    private static final Logger log = LoggerFactory.getLogger(FTPGkClient.class);

    // 连接超时时间 单位毫秒
    private static final int TIME_OUT = 30 * 1000;

    /**
     * One client per instance, so all calls share its socket, login state, transfer type and
     * current remote directory.
     */
    private FTPClient ftp = null;

    private String ip;

    private int port;

    private String userName;

    /**
     * Kept as given so that login(), run from init(), can send it to the server.
     */
    private String password;

    // 登录标志
    private boolean isLogin = false;

    /***
     * 开启连接（包含登录）和关闭连接（包含登出）, 上传文件，下载文件，删除目录，删除文件可以使用这些方法，其他方法通过这些方法调用。
     * 开启连接后必须调用关闭连接
     *
     * @param ip FTP服务器IP地址
     * @param port FTP服务器端口
     * @param username 用户名
     * @param password 密码
     *
     * @throws NullPointerException 必须参数为空
     **/
    public FTPGkClient(String ip, int port, String username, String password) throws NullPointerException {
        // Any port of zero or below, or any string StringUtils.isBlank rejects, fails at once; for
        // example port 0 throws even when the other three values are valid.
        if (StringUtils.isBlank(ip) || port <= 0 || StringUtils.isBlank(username) || StringUtils.isBlank(password)) {
            throw new NullPointerException("构造参数不能为null或者空");
        }

        // Only settings are applied here; no network traffic happens until init() calls connect().
        ftp = new FTPClient();
        ftp.setAutodetectUTF8(true);// UTF-8
        ftp.setConnectTimeout(TIME_OUT); // 超时时间 毫秒
        this.ip = ip;
        this.port = port;
        this.userName = username;
        this.password = password;
    }

    /**
     * The order is required: login needs an open socket, and reply() reads the reply code left by
     * the last command sent during login. If login throws, the isLogin field stays false and
     * close() skips logout.
     */
    public void init() throws FTPException {
        // 打开连接
        connect();
        // 登录FTP服务器
        isLogin = login();
        // 查看服务器应答码是否积极
        reply();
    }

    /**
     * 改变工作目录 ,如果不存在则创建后改变 ,在上传文件之前调用这个方法,构造方法创建连接,上传文件,close方法关闭连接 完成上传
     *
     * @param path
     * @param filename
     * @param input
     * @throws FTPException
     */
    public void uploadFile(String path, String filename, InputStream input) throws FTPException {
        // The input stream is always closed in the finally block, even on failure, so the caller
        // hands it over and must not reuse it.
        try {
            // When the directory cannot be entered, one makeDirectory attempt is made, which
            // throws if the server refuses; afterwards the working directory is left at path.
            if (!changeWorkingDirectory(path)) {
                // 没有该目录 就创建目录
                makeDirectory(path);
                // 进入这个文件夹
                changeWorkingDirectory(path);
            }
            // The name is resolved against the working directory just set, so the file lands in
            // path/filename.
            uploadFile(filename, input);
        } finally {
            IOUtils.closeQuietly(input);
        }
    }

    /**
     * 新建连接后,改变当前工作目录后,下载制定目录下的文件, 完成,关闭连接,
     *
     * @param remotePath  FTP服务器目录
     * @param filename   下载文件名
     * @param localPath   下载到本地的位置
     * @throws FTPException
     */
    public void downFile(String remotePath, String filename, String localPath) throws FTPException {
        // A directory that cannot be entered ends the call with ERR_CHANGE_WORKING_DIRECTORY_FAIL
        // before any listing or local file is made.
        if (!changeWorkingDirectory(remotePath)) {
            String msg = StringUtils.join("username:", userName, " 登录FTP:", ip, ":", port, "更改", remotePath, "为工作目录失败...");
            FTPException ex = new FTPException(msg);
            ex.setErrorCode(FTPErrorCode.ERR_CHANGE_WORKING_DIRECTORY_FAIL);
            throw ex;
        }
        downFile(filename, localPath);
    }

    /**
     * 新建连接后,改变当前工作目录后,获取制定目录下文件的输入流, 完成,关闭连接,
     *
     * @param remotePath  FTP服务器目录
     * @param filename   下载文件名
     * @throws FTPException
     */
    public InputStream downStream(String remotePath, String filename) throws FTPException {
        // The returned stream holds the data transfer open; the caller must close it before
        // sending any other command on this client, because that close is what finishes the
        // pending transfer.
        if (!changeWorkingDirectory(remotePath)) {
            String msg = StringUtils.join("username:", userName, " 登录FTP:", ip, ":", port, "更改", remotePath, "为工作目录失败...");
            FTPException ex = new FTPException(msg);
            ex.setErrorCode(FTPErrorCode.ERR_CHANGE_WORKING_DIRECTORY_FAIL);
            throw ex;
        }
        return downStream(filename);
    }

    /**
     * 创建工作目录
     *
     * @param path FTP服务器目录
     * @throws FTPException
     */
    public void createDirectory(String path) throws FTPException {
        // If path already exists, the working directory is now path; otherwise it is unchanged and
        // makeDirectory resolves a relative path against it.
        if (!changeWorkingDirectory(path)) {
            // 没有该目录 就创建目录
            makeDirectory(path);
        }
    }


    /**
     * 删除目录,注意删除目录必须要先删掉对应目录下的所有文件和目录,再调用这个方法
     *
     * @param path 目录路径
     * @throws FTPException
     */
    public void deleteWorkingDirectory(String path) throws FTPException {
        try {
            // No directory change happens here, so a relative path is resolved against whatever
            // directory earlier calls left in place; the server refuses the command (false) in
            // cases such as a non-empty directory.
            boolean f = ftp.removeDirectory(path);// 删除工作目录
            if (!f) {
                String msg = StringUtils.join("userName:", userName, " 登录FTP:", ip, ":", port, "删除", path, "目录失败...");
                FTPException ex = new FTPException(msg);
                ex.setErrorCode(FTPErrorCode.ERR_DELETE_DIRECTORY_FAIL);
                throw ex;
            }
        } catch (IOException e) {
            String msg = StringUtils.join("userName:", userName, " 登录FTP:", ip, ":", port, "删除", path, "目录异常...");
            FTPException ex = new FTPException(msg, e);
            ex.setErrorCode(FTPErrorCode.ERR_DELETE_DIRECTORY_EXCEPTION);
            throw ex;
        }
    }

    /**
     * 删除文件
     *
     * @param path 文件路径
     * @throws FTPException
     */
    public void deleteWorkingFile(String path, String filename) throws FTPException {
        try {
            // Unlike deleteWorkingDirectory, this enters path first, so filename is relative to
            // path.
            if (!changeWorkingDirectory(path)) {
                // 更改工作目录失败抛异常
                String msg = StringUtils.join("userName:", userName, " 登录FTP:", ip, ":", port, "更改", path, "为工作目录失败...");
                FTPException ex = new FTPException(msg);
                ex.setErrorCode(FTPErrorCode.ERR_CHANGE_WORKING_DIRECTORY_FAIL);
                throw ex;
            }
            // False means the server refused the deletion, for example when no such file exists in
            // path.
            boolean f = ftp.deleteFile(filename);// 删除文件
            if (!f) {
                String msg = StringUtils.join("userName:", userName, " 登录FTP:", ip, ":", port, "删除", path, "目录下的", filename, "文件失败...");
                FTPException ex = new FTPException(msg);
                ex.setErrorCode(FTPErrorCode.ERR_DELETE_FILE_FAIL);
                throw ex;
            }
        } catch (IOException e) {
            String msg = StringUtils.join("userName:", userName, " 登录FTP:", ip, ":", port, "删除", path, "目录下的", filename, "文件异常...");
            FTPException ex = new FTPException(msg, e);
            ex.setErrorCode(FTPErrorCode.ERR_DELETE_FILE_EXCEPTION);
            throw ex;
        }
    }

    /**
     * 改变工作目录
     *
     * @param path 对改路径下的操作方法 的前提
     * @return 是否更改成功
     * @throws FTPException 如果更改时发生异常
     */
    private boolean changeWorkingDirectory(String path) throws FTPException {
        // Callers get false for a refusal but an exception for an I/O error, so they can choose to
        // create the directory or fail.
        try {
            // 目录不存在或无法进入时返回false
            return ftp.changeWorkingDirectory(path);
        } catch (IOException e) {
            String msg = StringUtils.join("userName:", userName, " 登录FTP:", ip, ":", port, "更改", path, "为工作目录异常...");
            FTPException ex = new FTPException(msg, e);
            ex.setErrorCode(FTPErrorCode.ERR_CHANGE_WORKING_DIRECTORY_EXCEPTION);
            throw ex;
        }
    }


    /**
     * Safe to call after a failed init(): logout is sent only when login succeeded, and the
     * finally block still disconnects. If both steps throw, the disconnect exception is the one
     * the caller sees.
     */
    public void close() throws FTPException {
        try {
            if (isLogin) {
                // 登出
                logout();
            }
        } finally {
            // 关闭连接
            disconnect();
        }
    }

    /**
     * 连接到服务器,成功后记录日志
     */
    private void connect() throws FTPException {
        // SocketException is a subclass of IOException, so its catch must come first; both map to
        // ERR_CONNECT_EXCEPTION and differ only in the message text.
        try {
            ftp.connect(ip, port);
            String msg = StringUtils.join("打开FTP:", ip, ":", port, "连接...");
            log.info(msg);
        } catch (SocketException e) {
            String msg = StringUtils.join("FTP:", ip, ":", port, "打开连接SOCKET异常...");
            FTPException ex = new FTPException(msg, e);
            ex.setErrorCode(FTPErrorCode.ERR_CONNECT_EXCEPTION);
            throw ex;
        } catch (IOException e) {
            String msg = StringUtils.join("FTP:", ip, ":", port, "打开连接IO异常...");
            FTPException ex = new FTPException(msg, e);
            ex.setErrorCode(FTPErrorCode.ERR_CONNECT_EXCEPTION);
            throw ex;
        }
    }

    /**
     * 登录FTP服务器
     */
    private boolean login() throws FTPException {
        try {
            // This local variable shadows the isLogin field; init() stores the returned value into
            // the field.
            boolean isLogin = ftp.login(userName, password);
            if (!isLogin) {
                String msg = StringUtils.join("userName:", userName, " 登录FTP:", ip, ":", port, "失败...");
                FTPException ex = new FTPException(msg);
                ex.setErrorCode(FTPErrorCode.ERR_LOG_IN_FAIL);
                throw ex;
            }
            // 以二进制方式传输文件 (默认的ASCII方式会改写换行符), 应答码由 reply() 检查
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            // This is always true here, because a false login already threw above.
            return isLogin;
        } catch (IOException e) {
            String msg = StringUtils.join("userName:", userName, " 登录FTP:", ip, ":", port, "异常...");
            FTPException ex = new FTPException(msg, e);
            ex.setErrorCode(FTPErrorCode.ERR_LOG_IN_EXCEPTION);
            throw ex;
        }
    }

    /**
     * 查看服务器应答码
     */
    private void reply() throws FTPException {
        // isPositiveCompletion accepts only 2xx codes; a 200 after setFileType passes, while a 500
        // would fail with ERR_NOT_REPLY.
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            String msg = StringUtils.join("userName:", userName, " 登录FTP:", ip, ":", port, "应答不积极...");
            FTPException ex = new FTPException(msg);
            ex.setErrorCode(FTPErrorCode.ERR_NOT_REPLY);
            throw ex;
        }
    }

    /**
     * 创建目录,创建失败抛异常
     *
     * @param path 创建目录的路径
     * @throws FTPException
     */
    private void makeDirectory(String path) throws FTPException {
        try {
            // The server answer decides the result: false becomes ERR_MARK_DIRECTORY_FAIL, while
            // an I/O error becomes ERR_MARK_DIRECTORY_EXCEPTION.
            boolean f = ftp.makeDirectory(path);
            if (!f) {
                String msg = StringUtils.join("userName:", userName, " 登录FTP:", ip, ":", port, "创建", path, "目录失败...");
                FTPException ex = new FTPException(msg);
                ex.setErrorCode(FTPErrorCode.ERR_MARK_DIRECTORY_FAIL);
                throw ex;
            }
        } catch (IOException e) {
            String msg = StringUtils.join("userName:", userName, " 登录FTP:", ip, ":", port, "创建", path, "目录异常...");
            FTPException ex = new FTPException(msg, e);
            ex.setErrorCode(FTPErrorCode.ERR_MARK_DIRECTORY_EXCEPTION);
            throw ex;
        }
    }

    /**
     * 上传文件 到已经设置好的工作目录,不要单独调用这个方法
     *
     * @param filename 上传文件名称
     * @param input    输入流
     * @throws FTPException
     */
    private void uploadFile(String filename, InputStream input) throws FTPException {
        try {
            // storeFile reads input to its end but does not close it; the public uploadFile closes
            // it in its finally block.
            boolean flag = ftp.storeFile(filename, input);
            if (!flag) {
                String msg = StringUtils.join("userName:", userName, "登录FTP:", ip, ":", port, "上传", filename, "文件失败...");
                FTPException ex = new FTPException(msg);
                ex.setErrorCode(FTPErrorCode.ERR_UPLOAD_FILE_FAIL);
                throw ex;
            }
        } catch (IOException e) {
            String msg = StringUtils.join("userName:", userName, "登录FTP:", ip, ":", port, "上传", filename, "文件异常...");
            FTPException ex = new FTPException(msg, e);
            ex.setErrorCode(FTPErrorCode.ERR_UPLOAD_FILE_EXCEPTION);
            throw ex;
        }
    }

    /**
     * 获取当前工作目录下文件的输入流,不要单独调用
     *
     * @param filename  下载文件名
     * @throws FTPException
     */
    private InputStream downStream(String filename) throws FTPException {
        OutputStream os = null;
        try {
            // 获取ftp服务器上的文件
            FTPFile[] fs = ftp.listFiles();
            for (FTPFile ff : fs) {
                if (ff.getName().equals(filename)) {
                    // Null means the server refused to open the transfer, so no stream exists and
                    // nothing is pending.
                    InputStream in = ftp.retrieveFileStream(ff.getName());
                    if (in == null) {
                        String msg = StringUtils.join("userName:", userName, "登录FTP:", ip, ":", port, "取流", filename, "文件失败...");
                        FTPException ex = new FTPException(msg);
                        ex.setErrorCode(FTPErrorCode.ERR_DOWN_FILE_FAIL);
                        throw ex;
                    }
                    // The wrapper ties completion of the FTP command to closing the stream, so the
                    // caller does not need access to the client.
                    return new FilterInputStream(in) {
                        @Override
                        public void close() throws IOException {
                            try {
                                super.close();
                            } finally {
                                // Placed in finally so the server's closing reply is read even
                                // when closing the data stream throws.
                                ftp.completePendingCommand();
                            }
                        }
                    };
                }
            }
            // Reached only when no listed entry has exactly this name.
            String msg = StringUtils.join("userName:", userName, "登录FTP:", ip, ":", port, "取流", filename, "文件失败...");
            FTPException ex = new FTPException(msg);
            ex.setErrorCode(FTPErrorCode.ERR_DOWN_FILE_FAIL);
            throw ex;
        } catch (IOException e) {
            String msg = StringUtils.join("userName:", userName, "登录FTP:", ip, ":", port, "取流", filename, "文件异常...");
            FTPException ex = new FTPException(msg, e);
            ex.setErrorCode(FTPErrorCode.ERR_DOWN_FILE_EXCEPTION);
            throw ex;
        } finally {
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * 下载到本地路径,不要单独调用
     *
     * @param filename  下载文件名
     * @param localPath 下载本地路径
     * @throws FTPException
     */
    private void downFile(String filename, String localPath) throws FTPException {
        OutputStream os = null;
        try {
            // 获取ftp服务器上的文件
            FTPFile[] fs = ftp.listFiles();
            for (FTPFile ff : fs) {
                if (ff.getName().equals(filename)) {
                    // The local name is localPath, a slash and the remote name; "/tmp" and "a.txt"
                    // give "/tmp/a.txt". FileOutputStream replaces any existing file with that
                    // name.
                    File localFile = new File(localPath + "/" + ff.getName());
                    os = new FileOutputStream(localFile);
                    // retrieveFile copies the whole transfer into os and returns false when the
                    // server reports the transfer failed.
                    if (!ftp.retrieveFile(ff.getName(), os)) {
                        String msg = StringUtils.join("userName:", userName, "登录FTP:", ip, ":", port, "下载", filename, "文件失败...");
                        FTPException ex = new FTPException(msg);
                        ex.setErrorCode(FTPErrorCode.ERR_DOWN_FILE_FAIL);
                        throw ex;
                    }
                    // The finally block still runs after this return and closes the local file.
                    return;
                }
            }
            String msg = StringUtils.join("userName:", userName, "登录FTP:", ip, ":", port, "下载", filename, "文件失败...");
            FTPException ex = new FTPException(msg);
            ex.setErrorCode(FTPErrorCode.ERR_DOWN_FILE_FAIL);
            throw ex;
        } catch (IOException e) {
            String msg = StringUtils.join("userName:", userName, "登录FTP:", ip, ":", port, "下载", filename, "文件异常...");
            FTPException ex = new FTPException(msg, e);
            ex.setErrorCode(FTPErrorCode.ERR_DOWN_FILE_EXCEPTION);
            throw ex;
        } finally {
            // Runs on every path, including failures, so the local file handle is released.
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * 登出FTP服务器
     */
    private void logout() throws FTPException {
        try {
            // False means the server did not answer the logout with a positive reply; close()
            // still disconnects in its finally block.
            boolean f = ftp.logout();
            if (!f) {
                String msg = StringUtils.join("userName:", userName, "退出FTP:", ip, ":", port, "失败...");
                FTPException ex = new FTPException(msg);
                ex.setErrorCode(FTPErrorCode.ERR_LOG_OUT_FAIL);
                throw ex;
            }
        } catch (IOException e) {
            String msg = StringUtils.join("userName:", userName, "退出FTP:", ip, ":", port, "异常...");
            FTPException ex = new FTPException(msg);
            ex.setErrorCode(FTPErrorCode.ERR_LOG_OUT_EXCEPTION);
            throw ex;
        }
    }

    /**
     * 断开与远程服务器的连接并记录日志
     */
    private void disconnect() throws FTPException {
        // The guard lets close() run after a failed connect() without calling disconnect on a
        // client that never opened a socket. The log line comes before disconnect, so it appears
        // even if disconnecting throws.
        if (ftp.isConnected()) {
            try {
                String msg = StringUtils.join("关闭FTP:", ip, ":", port, "连接...");
                log.info(msg);
                ftp.disconnect();
            } catch (IOException e) {
                String msg = StringUtils.join("FTP:", ip, ":", port, "断开连接异常...");
                FTPException ex = new FTPException(msg);
                ex.setErrorCode(FTPErrorCode.ERR_DIS_CONNECT_EXCEPTION);
                throw ex;
            }
        }
    }
}
