/*
 * Starts a non-persistent ActiveMQ broker on a random port and an HmqBroker once for the class. It
 * also registers a notice command in ProtoUtil whose request type is FileDescriptorProto, so
 * HppConverter can rebuild protobuf messages. Each test builds components that both send and
 * listen on one destination and hands their deliveries to a BizListener. The listener's next()
 * waits up to 10 seconds, and the components are stopped in finally. Every SpringMqComponent,
 * whatever its mqType, is given the same ActiveMQ URL. Queue tests send one text and one protobuf
 * message; other tests check topic fan-out, converter override per send, and the HMQ path.
 */
package com.gk.sys.sws.core.mq.component;

import static org.junit.Assert.assertEquals;

import com.gk.sys.sws.core.hpp.service.HppService;
import com.gk.sys.sws.core.hpp.util.ProtoUtil;
import com.gk.sys.sws.core.mq.convert.HppConverter;
import com.gk.zmq.broker.HmqBroker;
import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcController;
import com.google.protobuf.Service;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.broker.BrokerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jms.support.converter.SimpleMessageConverter;

/**
 * SpringMqComponent经ActiveMQ、TongLinkQ替身、JNDI(Weblogic路径)收发文本与protobuf消息；HmqComponent经HMQ替身broker收发protobuf消息
 */
public class MqComponentTest {

	/** protobuf消息在HPP中的请求命令号 */
	private static final int NOTICE_CMD = 9001;

	private static BrokerService activeMq;
	private static String activeMqUrl;
	private static HmqBroker hmqBroker;

	/** 业务监听：收到的消息 */
	public static class BizListener {
		/**
		 * Unbounded and thread-safe, because deliveries arrive on component threads while the test
		 * thread waits in next().
		 */
		private final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();

		/**
		 * Components reach this method by the name given to setMethodName.
		 */
		public void onNotify(Object message) {
			received.add(message);
		}

		public void onNotice(GeneratedMessage message) {
			received.add(message);
		}

		Object next() throws InterruptedException {
			// Returns null after 10 seconds with no message, which then fails the equality
			// assertion instead of hanging the test.
			return received.poll(10, TimeUnit.SECONDS);
		}
	}

	@BeforeClass
	public static void startBrokers() throws Exception {
		activeMq = new BrokerService();
		activeMq.setPersistent(false);
		activeMq.setUseJmx(false);
		// Port 0 picks a free port; the publishable connect string carries the actual address that
		// every component uses.
		activeMqUrl = activeMq.addConnector("tcp://127.0.0.1:0").getPublishableConnectString();
		activeMq.start();
		hmqBroker = new HmqBroker("127.0.0.1");
		hmqBroker.start();
		registerNoticeService();
	}

	@AfterClass
	public static void stopBrokers() throws Exception {
		activeMq.stop();
		hmqBroker.stop();
	}

	/**
	 * 在HPP的ProtoUtil中登记命令NOTICE_CMD，其请求类型为FileDescriptorProto，HppConverter据此还原protobuf消息
	 */
	private static void registerNoticeService() throws Exception {
		// The file imports descriptor.proto so that FileDescriptorProto can be the method's input
		// and output type; buildFrom therefore needs DescriptorProtos.getDescriptor() as a
		// dependency.
		FileDescriptorProto file = FileDescriptorProto.newBuilder().setName("mq_notice.proto").setPackage("mqtest")
				.addDependency("google/protobuf/descriptor.proto")
				.addService(DescriptorProtos.ServiceDescriptorProto.newBuilder().setName("NoticeService")
						.addMethod(DescriptorProtos.MethodDescriptorProto.newBuilder().setName("notice")
								.setInputType(".google.protobuf.FileDescriptorProto")
								.setOutputType(".google.protobuf.FileDescriptorProto"))).build();
		final Descriptors.ServiceDescriptor descriptor = Descriptors.FileDescriptor
				.buildFrom(file, new Descriptors.FileDescriptor[] { DescriptorProtos.getDescriptor() }).getServices().get(0);
		final Service service = new Service() {
			public Descriptors.ServiceDescriptor getDescriptorForType() {
				return descriptor;
			}

			// Left empty because only the request type is needed here, to decode messages; nothing
			// is served.
			public void callMethod(Descriptors.MethodDescriptor method, RpcController controller, Message request,
					RpcCallback<Message> done) {
			}

			public Message getRequestPrototype(Descriptors.MethodDescriptor method) {
				return FileDescriptorProto.getDefaultInstance();
			}

			public Message getResponsePrototype(Descriptors.MethodDescriptor method) {
				return FileDescriptorProto.getDefaultInstance();
			}
		};
		// Service id 90 with method NOTICE_CMD named "notice", which matches the method in the
		// descriptor.
		ProtoUtil.addHppService(new HppService() {
			public Short getServiceId() {
				return 90;
			}

			public Service getService() {
				return service;
			}

			public Map<Integer, String> getMethodIdNameMap() {
				return Collections.singletonMap(NOTICE_CMD, "notice");
			}
		});
		// Called after addHppService, so the notice service is already registered when init runs.
		ProtoUtil.init();
	}

	/**
	 * Notices differ only by name, and protobuf equality compares field values, so a message sent
	 * can be matched against a fresh copy.
	 */
	private static FileDescriptorProto notice(String name) {
		return FileDescriptorProto.newBuilder().setName(name).build();
	}

	private static HppConverter noticeConverter() {
		// A converter used for sending carries the command; the HMQ receiver uses one without it.
		HppConverter converter = new HppConverter();
		converter.setCommand(NOTICE_CMD);
		return converter;
	}

	private static SpringMqComponent component(String mqType, String dest, boolean isTopic, BizListener listener,
			boolean proto) throws Exception {
		SpringMqComponent component = new SpringMqComponent(mqType, activeMqUrl, dest, isTopic);
		component.setBizListener(listener);
		// Every component created here delivers to onNotify, whatever the payload type.
		component.setMethodName("onNotify");
		component.setMsgConverter(proto ? noticeConverter() : new SimpleMessageConverter());
		// Started before it is returned, so the caller can send and receive at once.
		component.start();
		return component;
	}

	/**
	 * 文本消息与protobuf消息发到队列后到达业务监听的方法
	 */
	private void assertQueueDelivery(String mqType, String textQueue, String protoQueue) throws Exception {
		BizListener listener = new BizListener();
		// Both components feed the same listener, and each send is awaited before the next, so
		// next() sees the messages in send order.
		SpringMqComponent text = component(mqType, textQueue, false, listener, false);
		SpringMqComponent proto = component(mqType, protoQueue, false, listener, true);
		try {
			text.send("hello " + mqType);
			assertEquals("hello " + mqType, listener.next());
			// The converter passed with this send is used for the message, in place of the
			// component's own one.
			proto.send(notice(mqType), noticeConverter());
			assertEquals(notice(mqType), listener.next());
		} finally {
			text.stop();
			proto.stop();
		}
	}

	@Test
	public void activeMqQueue() throws Exception {
		assertQueueDelivery("activemq", "mq.activemq.text", "mq.activemq.proto");
	}

	@Test
	public void tongLinkqStandInQueue() throws Exception {
		assertQueueDelivery("tonglinkq", "mq.tonglinkq.text", "mq.tonglinkq.proto");
	}

	/** 以jndi开头的名称经jms.properties的initialContextFactory与jndi.properties查找(Weblogic路径) */
	@Test
	public void weblogicJndiQueue() throws Exception {
		assertQueueDelivery("weblogicjms", "jndi.usp.sws.notify.queue", "jndi.usp.sws.proto.queue");
	}

	@Test
	public void topicReachesTwoSubscribers() throws Exception {
		BizListener first = new BizListener();
		BizListener second = new BizListener();
		// Two subscriptions to one topic: one send must reach both listeners.
		SpringMqComponent subscriber1 = component("activemq", "mq.activemq.topic", true, first, false);
		SpringMqComponent subscriber2 = component("activemq", "mq.activemq.topic", true, second, false);
		try {
			subscriber1.send("news");
			assertEquals("news", first.next());
			assertEquals("news", second.next());
		} finally {
			subscriber1.stop();
			subscriber2.stop();
		}
	}

	/** 同一组件先以HppConverter发protobuf消息后，再发的文本消息仍按组件自身的转换器送达 */
	@Test
	public void textAfterProtobufOnSameComponent() throws Exception {
		BizListener listener = new BizListener();
		SpringMqComponent component = component("activemq", "mq.activemq.mixed", false, listener, false);
		try {
			component.send(notice("first"), noticeConverter());
			// The protobuf delivery is taken off the queue here so the next assertion sees only
			// the text message.
			listener.next();
			component.send("after proto");
			assertEquals("after proto", listener.next());
		} finally {
			component.stop();
		}
	}

	/**
	 * The timeout bounds the whole HMQ exchange, on top of the 10-second wait in next().
	 */
	@Test(timeout = 60000)
	public void hmqComponentDeliversProtobuf() throws Exception {
		BizListener listener = new BizListener();
		HmqComponent receiver = new HmqComponent(hmqBroker.getBrokeUrl(), "hmq.component.queue", false);
		receiver.setBizListener(listener);
		receiver.setMethodName("onNotice");
		// The receiving converter has no command set; the sender's converter below carries
		// NOTICE_CMD.
		receiver.setMsgConverter(new HppConverter());
		receiver.start();
		HmqComponent sender = new HmqComponent(hmqBroker.getBrokeUrl(), "hmq.component.queue", false);
		try {
			sender.send(notice("hmq"), noticeConverter());
			assertEquals(notice("hmq"), listener.next());
		} finally {
			sender.stop();
			receiver.stop();
		}
	}
}
