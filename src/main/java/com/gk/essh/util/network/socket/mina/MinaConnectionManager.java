/*
 * Opens outbound TCP sessions through one lazily built MINA NIO connector and caches one session
 * per remote host and port so that later calls reuse a live session. getConnection looks up the
 * cached session, reconnects if it is missing or disconnected, waits up to the timeout and wraps
 * the session in a MinaNioConnection. The overloads that take a codec factory and handler then
 * register that connection's encoder, decoder and handler in the shared adapters that the
 * connector's filter chain and handler delegate to. cleanSession drops cached sessions that are no
 * longer connected and prunes expired callbacks from live ones; getConnection triggers it once the
 * clean period has passed.
 */
package com.gk.essh.util.network.socket.mina;

import com.gk.essh.util.network.callback.ICallBack;
import com.gk.essh.util.network.socket.mina.codec.SysCodecFactoryAdapter;
import com.gk.essh.util.network.socket.mina.handler.SysIoHandlerAdaper;
import com.sys.core.util.CollectionUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinaConnectionManager {

    public static final int MAX_PACKET_LEN = 8 * 1024 * 1024;

    public static final int MAX_IDLE_TIME = 30;


    Logger log = LoggerFactory.getLogger(MinaConnectionManager.class);

    private IoConnector connector;

    private SysCodecFactoryAdapter codecFacotryAdapter;

    private SysIoHandlerAdaper handlerAdaper;

    /**
     * Keyed by the resolved IP text and port joined by a colon, so two names that resolve to the
     * same address share one session.
     */
    private Map<String, IoSession> reverseSessionMap = new ConcurrentHashMap<String, IoSession>();

    /**
     * Milliseconds passed to awaitUninterruptibly: 60000 means each connect attempt waits at most
     * 60 seconds.
     */
    private long timeout = 60000;

    private static final MinaConnectionManager instance = new MinaConnectionManager();

    private MinaConnectionManager() {
    }

    public static MinaConnectionManager getInstance() {
        return instance;
    }

    /**
     * Synchronized so concurrent callers build only one connector; a disposed connector is
     * rebuilt, which also replaces both adapters and so discards every codec and handler
     * registered on the old ones.
     */
    private synchronized IoConnector getConnector() {
        if (connector == null || connector.isDisposed()) {
            // The argument sets two I/O processors for all sessions of this connector.
            connector = new NioSocketConnector(2);

            // Configure the codec using the user vertified codec adapter
            codecFacotryAdapter = new SysCodecFactoryAdapter();
            // The codec filter sits before the executor filter, so decoding runs on the I/O
            // processor threads and the decoded messages reach the handler on executor threads.
            connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(codecFacotryAdapter));
            // Add an executor filter
            connector.getFilterChain().addLast("Executor", new ExecutorFilter());
            SocketSessionConfig cfg = (SocketSessionConfig) connector.getSessionConfig();

            handlerAdaper = new SysIoHandlerAdaper();
            connector.setHandler(handlerAdaper);
            // The read buffer adapts between 1 KiB and 64 KiB; the send buffer is 128 KiB.
            cfg.setMinReadBufferSize(1024);
            cfg.setMaxReadBufferSize(65536);
            cfg.setSendBufferSize(128 * 1024);
            cfg.setIdleTime(IdleStatus.BOTH_IDLE, 90);
            // set the write timeout to 90 seconds
            cfg.setWriteTimeout(90);
            // Lets callers pull received messages with session.read() in addition to handler
            // callbacks.
            cfg.setUseReadOperation(true);
            cfg.setTcpNoDelay(true);
            cfg.setKeepAlive(false);
            cfg.setReuseAddress(true);
            // A linger of zero makes closing the socket send a reset at once instead of waiting
            // for unsent data.
            cfg.setSoLinger(0);
        }
        return connector;
    }

    public IoConnector getManager() {
        return getConnector();
    }

    public MinaNioConnection getConnection(final InetSocketAddress dest) throws IOException {
        if (dest == null)
            return null;
        IoSession session = null;
        // dest must be resolved, since getAddress() is dereferenced to build the key.
        String key = new StringBuilder(dest.getAddress().getHostAddress()).append(":").append(dest.getPort())
                .toString();
        session = reverseSessionMap.get(key);
        if (session == null) {
            ConnectFuture future = getConnector().connect(dest);
            // On timeout or failure the future is not connected, so session becomes null and the
            // call ends in the IOException below.
            future.awaitUninterruptibly(timeout);
            session = future.isConnected() ? future.getSession() : null;
        } else if (!session.isConnected()) {
            // The stale session is closed immediately before a fresh connection takes its place
            // under the same key.
            session.close(true);
            ConnectFuture future = getConnector().connect(dest);
            future.awaitUninterruptibly(timeout);
            session = future.isConnected() ? future.getSession() : null;
        }
        if (session == null) {
            // Removing the key keeps a dead session from staying cached after a failed reconnect.
            reverseSessionMap.remove(key);
            throw new IOException(new StringBuilder("can not connect to ").append(dest.toString()).toString());
        }
        reverseSessionMap.put(key, session);
        // Cleanup happens only as a side effect of obtaining a connection.
        checkToClean();
        MinaNioConnection conn = new MinaNioConnection(session);
        return conn;
    }

    /**
     * Bypasses the session cache, so every call opens its own session and never reuses one.
     */
    public MinaNioConnection createConnection(final InetSocketAddress dest, ProtocolCodecFactory codecFactory, IoHandler handler)
            throws IOException {

        if (dest == null)
            return null;
        IoSession session = null;
        ConnectFuture future = getConnector().connect(dest);
        future.awaitUninterruptibly(timeout);
        session = future.getSession();
        MinaNioConnection conn = new MinaNioConnection(session);
        registerConnConfig(conn, codecFactory, handler);
        return conn;
    }

    /**
     * Zero means no call has happened yet: the first checkToClean only records the time.
     * cleanPeriod is 300000 ms, so with a first call at time t, cleanup runs on the first call
     * after t + 300000.
     */
    private long lastCleanMoment = 0;
    private long cleanPeriod = 5 * 60 * 1000;

    /**
     * check whether to clean session when start to make a connection.
     */
    private void checkToClean() {
        long now = System.currentTimeMillis();
        if (lastCleanMoment == 0) {
            lastCleanMoment = now;
        }
        if (now > lastCleanMoment + cleanPeriod) {
            cleanSession();
            lastCleanMoment = System.currentTimeMillis();
        }
    }

    public MinaNioConnection getConnection(final InetSocketAddress dest, ProtocolCodecFactory codecFactory, IoHandler handler)
            throws IOException {
        MinaNioConnection conn = getConnection(dest);
        if (conn == null) {
            throw new IOException(new StringBuilder("can not connect to ").append(dest.toString()).toString());
        }
        registerConnConfig(conn, codecFactory, handler);
        return conn;
    }

    /**
     * getConnector() is called before the adapter checks, so it creates the connector and both
     * adapters on first use. Decoder and encoder are keyed by the connection id as decimal text
     * (id 42 gives "42"), the handler by the session; each codec step logs its own failure so the
     * other is still tried.
     */
    public void registerConnConfig(MinaNioConnection conn, ProtocolCodecFactory codecFactory, IoHandler handler) {
        if (conn == null || getConnector() == null || codecFacotryAdapter == null || handlerAdaper == null) {
            log.error("connector is not inited");
            return;
        }
        try {
            codecFacotryAdapter.setDecoder(new StringBuilder().append(conn.getId()).toString(),
                    codecFactory.getDecoder(conn.getSession()));
        } catch (Exception e) {
            log.error("regist decoder error.", e);
        }
        try {
            codecFacotryAdapter.setEncoder(new StringBuilder().append(conn.getId()).toString(),
                    codecFactory.getEncoder(conn.getSession()));
        } catch (Exception e) {
            log.error("regist encoder error.", e);
        }
        handlerAdaper.setHandler(conn.getSession(), handler);
    }

    public void unRegistConnConfig(MinaNioConnection conn) {
        // Builds the same decimal-text key used in registerConnConfig so the removals find those
        // entries.
        String key = new StringBuilder().append(conn.getId()).toString();
        codecFacotryAdapter.removeDecoder(key);
        codecFacotryAdapter.removeEncoder(key);
        handlerAdaper.removeHandler(conn.getSession());
    }

    public void close() {
        // After disposal the next getConnector call sees isDisposed and builds a new connector.
        this.connector.dispose();
    }

    @SuppressWarnings("unchecked")
    public void cleanSession() {
        if (CollectionUtils.isEmpty(reverseSessionMap)) {
            return;
        }
        log.info("start to clean session.");
        // Dead keys are gathered first and removed after the loop over the entries.
        List<String> removeKeys = new ArrayList<String>();
        for (Map.Entry<String, IoSession> entry : reverseSessionMap.entrySet()) {
            String key = entry.getKey();
            IoSession session = entry.getValue();
            if (!session.isConnected()) {
                removeKeys.add(key);
                session.close(true);
                continue;
            }
            // Only connected sessions reach this point; their pending callbacks are kept in a Map
            // under the "callback" attribute.
            Object callBackAttr = session.getAttribute("callback");
            if (callBackAttr != null && callBackAttr instanceof Map) {
                Map<String, ICallBack> callBackMap = (Map<String, ICallBack>) callBackAttr;
                clean0(callBackMap);
            }

        }

        for (String key : removeKeys) {
            reverseSessionMap.remove(key);
        }
    }

    private void clean0(Map<String, ICallBack> callBackMap) {
        List<String> removeKeys = new ArrayList<String>();
        for (Map.Entry<String, ICallBack> entry : callBackMap.entrySet()) {
            String key = entry.getKey();
            ICallBack callBack = entry.getValue();
            // callbacks get 10 extra seconds beyond their timeout before removal
            long now = System.currentTimeMillis() - 10 * 1000;
            long timeout = callBack.getTimeout();
            // An entry is removed when it is older than its timeout plus 10 seconds: with a
            // timeout of 30000 registered at 1000000, it goes once the current time exceeds
            // 1040000.
            if (now - timeout > callBack.getRegistTime()) {
                removeKeys.add(key);
            }
        }
        for (String key : removeKeys) {
            callBackMap.remove(key);
            log.info(new StringBuilder("clean session for key:").append(key).toString());
        }
    }

}
