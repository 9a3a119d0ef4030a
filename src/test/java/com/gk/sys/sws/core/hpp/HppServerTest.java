/*
 * Starts the HPP server defined in applicationContext.xml on a free port and calls it through
 * HppClientImpl and through a raw TCP frame. A TextService built from runtime protobuf descriptors
 * answers Repeat by repeating text the requested number of times. start() must run in a fixed
 * order: set the port configuration, register the service, build the context, start the factory
 * client, then add a first-position filter to that client. That filter records the head of each
 * received frame in lastHead so tests can check compression. ctx, port, reqType and lastHead are
 * static and shared by every test.
 */
package com.gk.sys.sws.core.hpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gk.sys.sws.core.hpp.client.HppClientImpl;
import com.gk.sys.sws.core.hpp.codec.HppConstants;
import com.gk.sys.sws.core.hpp.intercept.SwsHppIoInterceptImpl;
import com.gk.sys.sws.core.hpp.listener.HppListener;
import com.gk.sys.sws.core.hpp.service.HppIoHandler;
import com.gk.sys.sws.core.hpp.service.HppService;
import com.gk.sys.sws.core.hpp.util.ProtoUtil;
import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.DescriptorProtos.MethodDescriptorProto;
import com.google.protobuf.DescriptorProtos.ServiceDescriptorProto;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.Descriptors.MethodDescriptor;
import com.google.protobuf.Descriptors.ServiceDescriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;
import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcController;
import com.google.protobuf.Service;
import com.sys.core.util.cm.ConfigManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 程序的HPP服务端(applicationContext.xml 的 hppServer)经 HppClientImpl 及原始TCP帧调用;
 * 服务 hpptest.TextService.Repeat 以运行时构建的描述符手写, 应答为 text 重复 times 次
 */
public class HppServerTest {

	/**
	 * The service is addressed by its full protobuf name, package plus service.
	 */
	private static final String SERVICE = "hpptest.TextService";
	private static ClassPathXmlApplicationContext ctx;
	private static int port;
	/**
	 * Set inside textService() and then read by request() and by the service implementation to
	 * find the text and times fields.
	 */
	private static Descriptor reqType;
	/** 客户端收到的帧头: {长度, 压缩标志} */
	private static final AtomicReference<int[]> lastHead = new AtomicReference<int[]>();

	@BeforeClass
	public static void start() throws Exception {
		// Binding to port 0 makes the OS pick a free port; the socket is closed so the HPP server
		// can bind that port.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		// This runs before the context is built, and syncAndAsyncCallsGetTheServiceAnswer checks
		// that the server really listens on this port.
		ConfigManager.setConfiguration("hpp-server", "hpp.server.port", String.valueOf(port));
		// The test service is registered before the context starts the server.
		ProtoUtil.addHppService(textService());
		ctx = new ClassPathXmlApplicationContext("applicationContext.xml");
		HppFactory.getInstance().startClient(new HppIoHandler());
		// Placed first in the client chain so it sees raw frame buffers before any later filters
		// handle them.
		HppFactory.getInstance().getClient().getFilterChain().addFirst("head", new IoFilterAdapter() {
			@Override
			public void messageReceived(NextFilter next, IoSession session, Object message) throws Exception {
				IoBuffer buf = (IoBuffer) message;
				int p = buf.position();
				// A buffer is recorded only if it holds a full head and begins with HEAD_MAGIC.
				// The int at offset 8 and the byte at offset 17 are kept as the length and
				// compression flag.
				if (buf.remaining() >= HppConstants.HEAD_LEN && buf.getInt(p) == HppConstants.HEAD_MAGIC) {
					lastHead.set(new int[] { buf.getInt(p + 8), buf.get(p + 17) });
				}
				// Every message is passed on, so the filter only observes and does not change what
				// the client receives.
				next.messageReceived(session, message);
			}
		});
	}

	@AfterClass
	public static void stop() throws Exception {
		HppFactory.getInstance().stopClient();
		ctx.close();
		try {
			// Once the context is closed, a connection to the port must be refused, which shows
			// the server stopped with the container.
			new Socket("127.0.0.1", port).close();
			fail("HPP服务端未随容器关闭");
		} catch (IOException expected) {
		}
	}

	@Test
	public void syncAndAsyncCallsGetTheServiceAnswer() throws Exception {
		assertEquals(port, ((InetSocketAddress) HppFactory.getInstance().getServer().getLocalAddress()).getPort());
		HppClientImpl client = new HppClientImpl("127.0.0.1", port, false);
		// Method 1 is Repeat: "ab" three times gives "ababab".
		assertEquals("ababab", text(client.synCallMethod(SERVICE, 1, request("ab", 3))));

		// A one-slot queue hands the callback's answer to the test thread; poll returns null if
		// nothing arrives within 10 seconds.
		final BlockingQueue<Object[]> answers = new ArrayBlockingQueue<Object[]>(1);
		new HppClientImpl("127.0.0.1", port, true).asynCallMethod(SERVICE, 1, request("xy", 2), new HppCallback() {
			@Override
			public void run(Message rsp) {
				answers.add(new Object[] { rsp, getErrorCode() });
			}
		});
		Object[] answer = answers.poll(10, TimeUnit.SECONDS);
		assertEquals("xyxy", text((Message) answer[0]));
		// A successful call reports an empty error code, not null.
		assertEquals("", answer[1]);
	}

	@Test
	public void bodyOver1024TravelsBzip2AndArrivesWhole() throws Exception {
		// 10 characters times 500 gives a 5000-character answer, well above 1024, so the response
		// body is sent compressed.
		Message rsp = new HppClientImpl("127.0.0.1", port, true).synCallMethod(SERVICE, 1, request("0123456789", 500));
		assertEquals(5000, text(rsp).length());
		assertTrue(text(rsp).startsWith("01234567890123"));
		int[] head = lastHead.get();
		assertEquals(HppConstants.COMPRESS_BZIP2, head[1]);
		// The recorded length is that of the compressed body, which must have shrunk the repeated
		// text below 1024 bytes.
		assertTrue("bzip2 body " + head[0], head[0] > 0 && head[0] < 1024);

		// lastHead holds the most recent frame, so this short 6-character answer must show the
		// uncompressed flag.
		new HppClientImpl("127.0.0.1", port, true).synCallMethod(SERVICE, 1, request("ab", 3));
		assertEquals(HppConstants.COMPRESS_NONE, lastHead.get()[1]);
	}

	@Test
	public void unknownMethodOrServiceGetsErrorResponse() throws Exception {
		// 未注册的方法号5: 回调得到 null 及错误码
		final BlockingQueue<Object[]> answers = new ArrayBlockingQueue<Object[]>(1);
		// Only method id 1 is registered, so id 5 has no handler; the callback receives a null
		// message and the RESULT_ERROR code as text.
		new HppClientImpl("127.0.0.1", port, true).asynCallMethod(SERVICE, 5, request("ab", 1), new HppCallback() {
			@Override
			public void run(Message rsp) {
				answers.add(new Object[] { rsp, getErrorCode() });
			}
		});
		Object[] answer = answers.poll(10, TimeUnit.SECONDS);
		assertNull(answer[0]);
		assertEquals(String.valueOf(HppConstants.RESULT_ERROR), answer[1]);

		// 未知服务号99: 原始帧, 应答方法号+1, 相同序列号, 无数据
		Socket socket = new Socket("127.0.0.1", port);
		try {
			socket.setSoTimeout(10000);
			// DataOutputStream writes big-endian fields in this order: head magic, 77, a zero body
			// length, the need-response flag, a short 0x100, service 99, method 7, another zero
			// int, and the tail magic.
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeInt(HppConstants.HEAD_MAGIC);
			out.writeInt(77);
			out.writeInt(0);
			out.writeInt(HppConstants.FLAG_NEED_RESPONSE);
			out.writeShort(0x100);
			out.writeShort(99);
			out.writeInt(7);
			out.writeInt(0);
			out.writeInt(HppConstants.TAIL_MAGIC);
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			assertEquals(HppConstants.HEAD_MAGIC, in.readInt());
			assertEquals(77, in.readInt());
			assertEquals(0, in.readInt());
			assertEquals(HppConstants.FLAG_RESPONSE_COMPLETED, in.readInt());
			// This short is read only to move past it; its value is not checked.
			in.readShort();
			assertEquals(99, in.readShort());
			// Method 7 of the request is answered as method 8.
			assertEquals(8, in.readInt());
		} finally {
			socket.close();
		}
	}

	/** 同步调用无人监听的端口时返回null，连接失败不以异常抛出 */
	@Test
	public void syncCallToClosedPortReturnsNull() throws Exception {
		// The port is freed and closed again, so nothing listens there during the call.
		ServerSocket free = new ServerSocket(0);
		int closedPort = free.getLocalPort();
		free.close();
		// A refused connection shows up as a null result, so the test needs no exception handling.
		assertNull(new HppClientImpl("127.0.0.1", closedPort, true).synCallMethod(SERVICE, 1, request("ab", 1)));
	}

	@Test
	public void interceptSeesSessionOpenAndClose() throws Exception {
		final BlockingQueue<Long> opened = new ArrayBlockingQueue<Long>(1);
		// 之前测试的会话可能此时被定时清理关闭: 收下所有关闭, 等本会话的那个
		final BlockingQueue<Long> closed = new LinkedBlockingQueue<Long>();
		// The subclass calls super first so the normal intercept work still happens, then records
		// the id of the opened session.
		SwsHppIoInterceptImpl intercept = new SwsHppIoInterceptImpl() {
			@Override
			public void sessionOpened(IoSession session) {
				super.sessionOpened(session);
				opened.add(session.getId());
			}
		};
		intercept.addHppListener(new HppListener() {
			@Override
			public void sessionClosed(long sessionId) {
				closed.add(sessionId);
			}
		});
		// The server's handler is given this intercept for the duration of the test; the finally
		// block puts back the container's hppIoIntercept so later tests see normal behaviour.
		HppIoHandler handler = ctx.getBean("hppIoHandler", HppIoHandler.class);
		handler.setIntercept(intercept);
		try {
			new HppClientImpl("127.0.0.1", port, true).synCallMethod(SERVICE, 1, request("ab", 1));
			Long id = opened.poll(10, TimeUnit.SECONDS);
			assertNotNull(id);
			// Close events from sessions of earlier tests may arrive first. The loop discards them
			// until this session's id appears or the 10-second deadline passes, and then poll
			// returns null.
			long deadline = System.currentTimeMillis() + 10000;
			Long closedId;
			do {
				closedId = closed.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			} while (closedId != null && !closedId.equals(id));
			assertEquals(id, closedId);
		} finally {
			handler.setIntercept(ctx.getBean("hppIoIntercept", SwsHppIoInterceptImpl.class));
		}
	}

	/**
	 * Needs reqType, so it works only after textService() has run in start().
	 */
	private static Message request(String text, int times) {
		return DynamicMessage.newBuilder(reqType).setField(reqType.findFieldByName("text"), text)
				.setField(reqType.findFieldByName("times"), times).build();
	}

	/**
	 * The field is looked up on the message's own descriptor, so this helper works on the
	 * RepeatRsp answer.
	 */
	private static String text(Message rsp) {
		return (String) rsp.getField(rsp.getDescriptorForType().findFieldByName("text"));
	}

	/**
	 * Builds a proto2 optional field with the given name, number and type.
	 */
	private static FieldDescriptorProto field(String name, int number, FieldDescriptorProto.Type type) {
		return FieldDescriptorProto.newBuilder().setName(name).setNumber(number).setType(type)
				.setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL).build();
	}

	/** 服务号1, 方法号1 为 Repeat */
	private static HppService textService() throws Exception {
		// The file has no dependencies, so the input and output types name messages of this file
		// with a leading-dot full name.
		FileDescriptorProto proto = FileDescriptorProto.newBuilder().setName("hpptest.proto").setPackage("hpptest")
				.addMessageType(DescriptorProto.newBuilder().setName("RepeatReq")
						.addField(field("text", 1, FieldDescriptorProto.Type.TYPE_STRING))
						.addField(field("times", 2, FieldDescriptorProto.Type.TYPE_INT32)))
				.addMessageType(DescriptorProto.newBuilder().setName("RepeatRsp")
						.addField(field("text", 1, FieldDescriptorProto.Type.TYPE_STRING)))
				.addService(ServiceDescriptorProto.newBuilder().setName("TextService")
						.addMethod(MethodDescriptorProto.newBuilder().setName("Repeat")
								.setInputType(".hpptest.RepeatReq").setOutputType(".hpptest.RepeatRsp")))
				.build();
		// buildFrom links and checks the descriptors; the file declares one service, TextService.
		final ServiceDescriptor descriptor = FileDescriptor.buildFrom(proto, new FileDescriptor[0]).getServices().get(0);
		reqType = descriptor.getMethods().get(0).getInputType();
		final Service service = new Service() {
			@Override
			public ServiceDescriptor getDescriptorForType() {
				return descriptor;
			}

			@Override
			public void callMethod(MethodDescriptor method, RpcController controller, Message request, RpcCallback<Message> done) {
				StringBuilder sb = new StringBuilder();
				// The request's times field sets how often text is appended; times 0 or less gives
				// an empty answer.
				for (int i = 0; i < (Integer) request.getField(reqType.findFieldByName("times")); i++) {
					sb.append(request.getField(reqType.findFieldByName("text")));
				}
				Descriptor out = method.getOutputType();
				done.run(DynamicMessage.newBuilder(out).setField(out.findFieldByName("text"), sb.toString()).build());
			}

			@Override
			public Message getRequestPrototype(MethodDescriptor method) {
				return DynamicMessage.getDefaultInstance(method.getInputType());
			}

			@Override
			public Message getResponsePrototype(MethodDescriptor method) {
				return DynamicMessage.getDefaultInstance(method.getOutputType());
			}
		};
		// Service id 1 and method id 1 map to "Repeat", the method name declared in the
		// descriptor.
		return new HppService() {
			@Override
			public Short getServiceId() {
				return 1;
			}

			@Override
			public Service getService() {
				return service;
			}

			@Override
			public Map<Integer, String> getMethodIdNameMap() {
				return Collections.singletonMap(1, "Repeat");
			}
		};
	}
}
