/*
 * Holds one process-wide instance that builds and tears down a MINA NIO server acceptor and a MINA
 * NIO client connector, each with its own filter chain, session settings and the supplied
 * HppIoHandler. getInstance hands out that instance only after ProtoUtil reports it is
 * initialised, so ProtoUtil setup must come first. Starting either side also schedules a
 * MonitorTask on one shared Timer, guarded by the single isTimerStart flag that both the server
 * and client paths read and reset. The isServerInit and isClientInit flags gate getServer and
 * getClient, which throw HppInitException until the matching start call has finished.
 */
package com.gk.sys.sws.core.hpp;

import com.gk.sys.sws.core.hpp.codec.HppProtocolCodecFactory;
import com.gk.sys.sws.core.hpp.exception.HppInitException;
import com.gk.sys.sws.core.hpp.filter.HppProtocolFilter;
import com.gk.sys.sws.core.hpp.service.HppIoHandler;
import com.gk.sys.sws.core.hpp.task.MonitorTask;
import com.gk.sys.sws.core.hpp.util.ProtoUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.concurrent.Executors;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.logging.LogLevel;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.SocketAcceptor;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 *
 * TODO HPP 构建工厂
 */
public class HppFactory {
	
	private static final Logger log = LoggerFactory.getLogger(HppFactory.class);
    /**
     * 单例实例
     */
    private static HppFactory instance = new HppFactory();
    /**
     * 连接类
     */
    private IoConnector connector;
    /**
     * 接受类
     */
    private SocketAcceptor acceptor;
    /**
     * Server端是否已经初始化
     */
    private boolean isServerInit = false;
    /**
     * 客户端是否已经初始化
     */
    private boolean isClientInit = false;
    /**
     * 刷新，定时器是否已经启动
     */
    private boolean isTimerStart = false;
    /**
     * 定时监控时间
     */
    private final static long PERIOD_WATCH = 3000;
    /**
     * 不要任何延迟
     */
    private final static long NO_DELAY = 0L;
    /**
     * 定时器，管理周期任务
     */
    private Timer timer = new Timer();

    /**
     * 取得应用服务环境
     *
     * @return HppFactory - HPP工厂实例
     * @throws HppInitException - 异常
     */
    public static HppFactory getInstance() throws HppInitException {

        // ProtoUtil must be initialised before the factory is usable; until then every caller gets
        // HppInitException instead of the instance.
        if (ProtoUtil.isInit()) {

            return HppFactory.instance;

        } else {

            // 抛出异常,如果没有初始化HPP结构体关系
            throw new HppInitException("没有初始化HPP结构体关系。");
        }
    }

    /**
     * 构造函数
     */
    private HppFactory() {
    }

    /**
     * 启动 Server服务
     *
     * @param ioHandler - IO处理类
     * @param host      - 主机IP
     * @param port      - 服务端口
     * @throws IOException - 异常
     */
    public void startServer(final HppIoHandler ioHandler, final String host,
                            final int port) throws IOException {
        
        log.info("starting rpc server!");

        // The acceptor is built and bound only when none exists, so a second startServer call
        // while running keeps the bound acceptor, ignores the new handler, host and port, and only
        // repeats the timer and flag steps.
        if (this.acceptor == null) {
            this.acceptor = new NioSocketAcceptor();
            /**
             * 设置是否重用Socket。
             *
             * 在TCP中，当socket被关闭时，socket并不是立即被关闭，而是处于TIME_WAIT状态一段时间，在此状态下，该连接仍然“占着”地址与端口号。
             * 这样的话，如果一端重启，即使上次通信都正常处理完成。要重新绑定Socket的地址和端口也可能因为地址占用而无法启动，
             * 抛出“java.net.BindException: Address already in use”异常。
             */
            this.acceptor.setReuseAddress(true);
            // The acceptor-level call above applies to the listening socket; this one applies to
            // each accepted session's socket.
            this.acceptor.getSessionConfig().setReuseAddress(true);
            // Receive buffer is 64 KiB and send buffer 128 KiB per accepted session.
            this.acceptor.getSessionConfig().setReceiveBufferSize(65536);
            this.acceptor.getSessionConfig().setSendBufferSize(131072);
            this.acceptor.getSessionConfig().setTcpNoDelay(true);
            // A session with no reads or writes for 90 seconds fires sessionIdle on the handler;
            // writes that cannot complete within 90 seconds time out.
            this.acceptor.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 90);
            this.acceptor.getSessionConfig().setKeepAlive(true);
            this.acceptor.getSessionConfig().setWriteTimeout(90);
            // 表示如果有阻塞的由close()函数引起的数据存在时延迟多少秒，这仅仅在你设置了SO_LINGER非0时
            this.acceptor.getSessionConfig().setSoLinger(0);
            //设置连接队列
            this.acceptor.setBacklog(10240);
            // The bind call below passes an explicit host and port, which is the address actually
            // used on this path.
            this.acceptor.setDefaultLocalAddress(new InetSocketAddress(port));
            DefaultIoFilterChainBuilder chain = this.acceptor.getFilterChain();

            HppProtocolFilter baseFilter = new HppProtocolFilter();

            // Inbound data flows baseFilter, logger, codec, executor, then handler, so baseFilter
            // and the logger see undecoded bytes, and only decoded messages reach the thread pool;
            // outbound writes pass the same filters in reverse.
            chain.addLast("baseFilter", baseFilter);
            // 增加日志过滤器
            LoggingFilter filter = new LoggingFilter();
            // All session events and messages are logged at INFO, so the logging configuration
            // decides whether traffic is actually written out.
            filter.setExceptionCaughtLogLevel(LogLevel.INFO);
            filter.setMessageReceivedLogLevel(LogLevel.INFO);
            filter.setMessageSentLogLevel(LogLevel.INFO);
            filter.setSessionClosedLogLevel(LogLevel.INFO);
            filter.setSessionCreatedLogLevel(LogLevel.INFO);
            filter.setSessionIdleLogLevel(LogLevel.INFO);
            filter.setSessionOpenedLogLevel(LogLevel.INFO);
            chain.addLast("logger", filter);

            // 这个过滤器每次产生的都是通用的
            chain.addLast("codec", new ProtocolCodecFilter(new HppProtocolCodecFactory()));

            // Handler callbacks run on a cached pool that creates threads as needed and reuses
            // idle ones, keeping slow handler work off the NIO I/O threads.
            chain.addLast("executor", new ExecutorFilter(
                    Executors.newCachedThreadPool()));

            // Bind
            this.acceptor.setHandler(ioHandler);
            
            // The handler is set before bind so the first accepted sessions already have it. If
            // bind throws IOException, the method exits before the timer and flag steps, so
            // getServer keeps throwing.
            this.acceptor.bind(new InetSocketAddress(host, port));
        }
        // The timer is started before the flag is set, so getServer only succeeds once monitoring
        // has been scheduled.
        this.startMonitorTask();
        this.isServerInit = true;
    }

    /**
     * 停止Server服务
     */
    public void stopServer() {
        if (this.acceptor != null) {
            // Dropping the reference after unbinding makes the next startServer build a fresh
            // acceptor with a new filter chain.
            this.acceptor.unbind();
            this.acceptor = null;
        }
        // The timer flag is shared with the client side, so stopping the server also resets it for
        // a running client.
        this.stopMonitorTask();
        this.isServerInit = false;
    }

    /**
     * 启动 client服务
     *
     * @param ioHandler - IO处理类
     * @throws IOException - 异常
     */
    public void startClient(final HppIoHandler ioHandler) throws IOException {
        // A connector that exists but was disposed is rebuilt the same way as a missing one.
        if (this.connector == null || this.connector.isDisposed()) {
            this.connector = new NioSocketConnector();
            this.connector.getFilterChain().addLast(
                    "codec",
                    new ProtocolCodecFilter(
                            new HppProtocolCodecFactory()));
            // The executor sits after the codec, so handler work runs off the I/O threads on
            // already decoded messages, using the ExecutorFilter's default executor.
            this.connector.getFilterChain().addLast("Executor", new ExecutorFilter());
            // 设置session配置
            SocketSessionConfig cfg = (SocketSessionConfig) this.connector.getSessionConfig();
            // 设置IO处理类
            this.connector.setHandler(ioHandler);
            // 设置读取数据缓冲区大小
            cfg.setMinReadBufferSize(1024);
            // MINA sizes the per-session read buffer between 1024 and 65536 bytes depending on how
            // much data arrives.
            cfg.setMaxReadBufferSize(65536);
            // 设置输出缓冲区大小
            cfg.setSendBufferSize(131072);
            // 设置空闲及写超时时间
            cfg.setIdleTime(IdleStatus.BOTH_IDLE, 90);
            cfg.setWriteTimeout(90);

            // This enables IoSession.read(), so callers can wait for a reply synchronously;
            // received messages are also queued for that read.
            cfg.setUseReadOperation(true);
            // 小数据优化
            cfg.setTcpNoDelay(true);
            cfg.setKeepAlive(true);
            // 设置是否重用Socket。
            // 在TCP中，当socket被关闭时，socket并不是立即被关闭，而是处于TIME_WAIT状态一段时间，在此状态下，
            // 该连接仍然“占着”地址与端口号。这样的话，如果一端重启，即使上次通信都正常处理完成。要重新绑定Socket的地址和端口也可能因为地址占用而无法启动，
            // 抛出“java.net.BindException: Address already in use”异常。
            cfg.setReuseAddress(true);
            // 表示如果有阻塞的由close()函数引起的数据存在时延迟多少秒，这仅仅在你设置了SO_LINGER非0时
            cfg.setSoLinger(0);
        }
        this.startMonitorTask();
        this.isClientInit = true;
    }

    /**
     * 停止客户端服务
     */
    public void stopClient() {

        if (this.connector != null) {
            // dispose(true) waits for the connector's threads to terminate; clearing the field
            // then makes the next startClient build a new connector.
            this.connector.dispose(true);
            this.connector = null;
        }
        this.stopMonitorTask();
        this.isClientInit = false;
    }

    /**
     * 获得Server 连接
     *
     * @return {@link SocketAcceptor} - Server服务监听对象
     * @throws HppInitException - 异常
     */
    public SocketAcceptor getServer() throws HppInitException {

        // The flag only becomes true after a startServer call has got past bind, and stopServer
        // clears it.
        if (this.isServerInit) {

            return this.acceptor;

        } else {

            throw new HppInitException("HPP服务端没有启动。");

        }
    }

    /**
     * 获得Client 连接
     *
     * @return {@link IoConnector} - Client服务监听对象
     * @throws HppInitException - 异常
     */
    public IoConnector getClient() throws HppInitException {

        // Returns the connector only after startClient has completed; stopClient clears the flag
        // and nulls the connector.
        if (this.isClientInit) {

            return this.connector;

        } else {

            throw new HppInitException("HPP客户端没有启动。");

        }
    }

    /**
     * 启动刷新定时器
     */
    private void startMonitorTask() {
        if (!this.isTimerStart) {
            // Runs the first check immediately and then every 3000 ms; the guard keeps a server
            // start plus a client start from scheduling two tasks.
            this.timer.schedule(new MonitorTask(), NO_DELAY, PERIOD_WATCH);
            this.isTimerStart = true;
        }
    }

    /**
     * 停止刷新定时器
     */
    private void stopMonitorTask() {
        if (this.isTimerStart) {
            this.timer.purge();
            this.isTimerStart = false;
        }
    }
}
