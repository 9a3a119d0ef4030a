/*
 * Checks connections from the singleton MinaConnectionManager against MINA servers started on free
 * local ports. One server echoes lines, one uses the default codec, and one writes a raw answer
 * split in two. The tests cover a blocking write that returns the answer, a non-blocking write
 * with a callback, reuse of a session per address, and a character split across reads. Servers are
 * kept in static fields so that the class teardown can dispose them and close the manager.
 */
package com.gk.essh.util.network.socket.mina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gk.essh.util.network.callback.AbstractCallBack;
import com.gk.essh.util.network.socket.mina.codec.SysDefaultDecoder;
import com.gk.essh.util.network.socket.mina.codec.SysDefaultEncoder;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * MinaConnectionManager 的连接对本机 MINA 服务端的请求与应答
 */
public class MinaConnectionManagerTest {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static NioSocketAcceptor lineServer;

	private static NioSocketAcceptor rawServer;

	private static NioSocketAcceptor splitServer;

	/** 启动一个回显服务端, 应答为 "echo:" + 请求 */
	private static NioSocketAcceptor startEchoServer(ProtocolCodecFactory codecFactory) throws Exception {
		// The codec filter decodes requests and encodes the "echo:" answer, so the handler works
		// with strings.
		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(codecFactory));
		acceptor.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) {
				session.write("echo:" + message);
			}

			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {
				session.closeNow();
			}
		});
		// Port 0 picks a free port; tests read the real one with getLocalAddress.
		acceptor.bind(new InetSocketAddress("127.0.0.1", 0));
		return acceptor;
	}

	@AfterClass
	public static void stop() {
		// The manager is shared by all tests, so it is closed once, at the end.
		MinaConnectionManager.getInstance().close();
		for (NioSocketAcceptor acceptor : new NioSocketAcceptor[] { lineServer, rawServer, splitServer }) {
			if (acceptor != null) {
				acceptor.dispose(true);
			}
		}
	}

	@Test
	public void requestAndAnswerThroughRegisteredTextCodecBlockingAndNonBlocking() throws Exception {
		lineServer = startEchoServer(new TextLineCodecFactory(UTF8));
		final List<Object> handled = new CopyOnWriteArrayList<Object>();
		IoHandlerAdapter handler = new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) {
				handled.add(message);
			}
		};
		// The codec and handler given here are registered for this connection's session.
		MinaNioConnection conn = MinaConnectionManager.getInstance().getConnection(lineServer.getLocalAddress(),
				new TextLineCodecFactory(UTF8), handler);

		// 编解码器按会话ID查找: 找不到时默认编码器不加换行, 服务端收不到整行, 不会应答
		assertEquals("echo:你好", conn.write("你好"));
		assertTrue("registered handler is looked up by session id", handled.contains("echo:你好"));

		final CountDownLatch called = new CountDownLatch(1);
		final AtomicReference<Object> answer = new AtomicReference<Object>();
		// writeNonBlocking returns at once; the answer comes to the callback on another thread,
		// hence the latch.
		conn.writeNonBlocking("second", new AbstractCallBack() {
			@Override
			public void invoke(Object message) {
				answer.set(message);
				called.countDown();
			}
		});
		assertTrue(called.await(10, TimeUnit.SECONDS));
		assertEquals("echo:second", answer.get());
		// The callback entry is removed once it has been called.
		assertTrue(((Map<?, ?>) conn.getAttribute("callback")).isEmpty());

		// 同一地址再取连接时复用同一会话
		assertEquals(conn.getId(), MinaConnectionManager.getInstance().getConnection(lineServer.getLocalAddress()).getId());
	}

	@Test
	public void defaultCodecSendsAndReadsPlainText() throws Exception {
		rawServer = startEchoServer(new ProtocolCodecFactory() {
			@Override
			public ProtocolEncoder getEncoder(IoSession session) {
				return new SysDefaultEncoder(UTF8);
			}

			@Override
			public ProtocolDecoder getDecoder(IoSession session) {
				return new SysDefaultDecoder(UTF8);
			}
		});
		// No codec is given, so the connection uses the default encoder and decoder, which match
		// the server's codec.
		MinaNioConnection conn = MinaConnectionManager.getInstance().getConnection(rawServer.getLocalAddress());
		assertEquals("echo:ping", conn.write("ping"));
	}

	/** 应答的一个汉字分在两次读到时, 默认解码器仍解出完整的文本 */
	@Test
	public void defaultCodecKeepsACharacterSplitAcrossReads() throws Exception {
		// No codec filter: the server writes raw byte buffers.
		splitServer = new NioSocketAcceptor();
		// 应答在I/O线程之外分两次写出
		splitServer.getFilterChain().addLast("executor", new ExecutorFilter());
		splitServer.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) throws Exception {
				byte[] answer = "你好".getBytes(UTF8);
				// "你好" is 6 bytes in UTF-8, 3 per character; the first write sends 2 bytes, part
				// of the first character, and the wait plus the sleep make the rest arrive in a
				// later read.
				session.write(IoBuffer.wrap(answer, 0, 2)).awaitUninterruptibly();
				Thread.sleep(300);
				session.write(IoBuffer.wrap(answer, 2, answer.length - 2));
			}
		});
		splitServer.bind(new InetSocketAddress("127.0.0.1", 0));
		MinaNioConnection conn = MinaConnectionManager.getInstance().getConnection(splitServer.getLocalAddress());
		// The first read decodes to no text and its 2 bytes are kept, so all 6 bytes decode
		// together into the full answer.
		assertEquals("你好", conn.write("ping"));
	}

}
