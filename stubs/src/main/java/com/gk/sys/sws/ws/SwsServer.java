package com.gk.sys.sws.ws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.axis2.AxisFault;
import org.apache.axis2.Constants;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.engine.AxisEngine;
import org.apache.axis2.transport.OutTransportInfo;
import org.apache.axis2.transport.http.HTTPTransportUtils;
import org.apache.axis2.util.MessageContextBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SWS平台Web服务的替身(stand-in)。SWS平台是本产品自己的服务端，无法获得；此程序在 127.0.0.1 上以Axis2发布
 * services/CommonService、services/ICommonService、services/ServerService 三个服务中本程序调用的操作
 * (SOAP RPC, 命名空间 http://ws.sws.sys.gk.com)，数据取自数据目录的文件(见 {@link SwsStore})。
 * HTTP 由JDK的HttpServer接收，每个 POST 交给Axis2处理。
 * <p>
 * 启动: java -cp ... com.gk.sys.sws.ws.SwsServer [端口, 默认9080] [数据目录, 默认 stubs/sws-data]
 */
public class SwsServer {

	private static final Logger log = LoggerFactory.getLogger(SwsServer.class);

	/** 默认端口, 与 node-config.xml 的 sws ws_port 一致 */
	public static final int DEFAULT_PORT = 9080;

	private static volatile SwsStore store;

	private final HttpServer httpServer;
	private final ExecutorService executor;

	private SwsServer(HttpServer httpServer, ExecutorService executor) {
		this.httpServer = httpServer;
		this.executor = executor;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/sws-data");
		SwsServer server = start("127.0.0.1", port, dataDir);
		log.info("SWS stand-in listening on 127.0.0.1:" + server.getPort() + ", data " + dataDir.getAbsolutePath());
	}

	/**
	 * 读入数据目录并在 host:port (0 为任一空闲端口) 上开始服务
	 */
	public static SwsServer start(String host, int port, File dataDir) throws Exception {
		store = new SwsStore(dataDir);
		ConfigurationContext configContext = ConfigurationContextFactory.createConfigurationContextFromFileSystem(null, null);
		// 服务地址为 /services/服务名 (不带上下文路径)
		configContext.setContextRoot("/");
		configContext.setServicePath("services");
		AxisConfiguration axisConfig = configContext.getAxisConfiguration();
		addService(axisConfig, "CommonService", CommonService.class);
		addService(axisConfig, "ICommonService", InnerCommonService.class);
		addService(axisConfig, "ServerService", ServerService.class);

		HttpServer httpServer = HttpServer.create(new InetSocketAddress(host, port), 0);
		httpServer.createContext("/services/", new AxisHandler(configContext));
		ExecutorService executor = Executors.newCachedThreadPool();
		httpServer.setExecutor(executor);
		httpServer.start();
		return new SwsServer(httpServer, executor);
	}

	private static void addService(AxisConfiguration axisConfig, String name, Class<?> serviceClass) throws AxisFault {
		AxisService service = AxisService.createService(serviceClass.getName(), axisConfig);
		service.setName(name);
		axisConfig.addService(service);
	}

	public static SwsStore getStore() {
		return store;
	}

	public int getPort() {
		return httpServer.getAddress().getPort();
	}

	public void stop() {
		httpServer.stop(0);
		executor.shutdownNow();
	}

	/**
	 * 把 HTTP POST 交给Axis2: 按地址 /services/服务名 分派到服务, 应答写回
	 */
	private static class AxisHandler implements HttpHandler {
		private final ConfigurationContext configContext;

		AxisHandler(ConfigurationContext configContext) {
			this.configContext = configContext;
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ResponseInfo info = new ResponseInfo();
			int status = 200;
			MessageContext msgContext = null;
			try {
				if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
					status = 405;
				} else {
					AxisConfiguration axisConfig = configContext.getAxisConfiguration();
					msgContext = configContext.createMessageContext();
					msgContext.setTransportIn(axisConfig.getTransportIn(Constants.TRANSPORT_HTTP));
					msgContext.setTransportOut(axisConfig.getTransportOut(Constants.TRANSPORT_HTTP));
					msgContext.setIncomingTransportName(Constants.TRANSPORT_HTTP);
					msgContext.setServerSide(true);
					msgContext.setProperty(Constants.OUT_TRANSPORT_INFO, info);
					msgContext.setProperty(MessageContext.TRANSPORT_OUT, out);
					HTTPTransportUtils.processHTTPPostRequest(msgContext, exchange.getRequestBody(), out,
							exchange.getRequestHeaders().getFirst("Content-Type"),
							exchange.getRequestHeaders().getFirst("SOAPAction"), exchange.getRequestURI().toString());
					// 没有应答(单向操作)时为 202
					if (out.size() == 0) {
						status = 202;
					}
				}
			} catch (AxisFault e) {
				log.warn("sws stand-in request failed:" + exchange.getRequestURI(), e);
				status = 500;
				out.reset();
				try {
					MessageContext faultContext = MessageContextBuilder.createFaultMessageContext(msgContext, e);
					faultContext.setProperty(MessageContext.TRANSPORT_OUT, out);
					faultContext.setProperty(Constants.OUT_TRANSPORT_INFO, info);
					AxisEngine.sendFault(faultContext);
				} catch (AxisFault e2) {
					log.error("send fault error", e2);
				}
			}
			if (info.contentType != null) {
				exchange.getResponseHeaders().set("Content-Type", info.contentType);
			}
			byte[] body = out.toByteArray();
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				OutputStream os = exchange.getResponseBody();
				os.write(body);
				os.close();
			}
			exchange.close();
		}
	}

	/**
	 * Axis2写应答时设置的内容类型
	 */
	private static class ResponseInfo implements OutTransportInfo {
		private String contentType;

		@Override
		public void setContentType(String contentType) {
			this.contentType = contentType;
		}
	}
}
