/*
 * Creates HmqConnection objects after first asking the broker, over a lazily started control
 * ZmqTransport, for connection details. The handshake sends command type 65 and expects a reply
 * whose URL holds the connection id as its third '#'-separated part, plus the in and out ports.
 * createConnection builds inbound and outbound transports on the broker host at those ports. It
 * records each connection in this factory's list and in a static map keyed by connection id.
 * Control replies are found in the shared receive queue by sequence and by a command type one
 * above the request's.
 */
package com.gk.zmq.jms;

import com.gk.zmq.jms.transport.ZmqTransport;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HmqConnectionFactory implements ConnectionFactory{
	private final Logger log = LoggerFactory.getLogger(HmqConnectionFactory.class);
	/**
	 * Reply wait limit in milliseconds, 30 seconds.
	 */
	private long timeout = 30L*1000L;
	private String brokeUrl = "";
	private CopyOnWriteArrayList<HmqConnection> connections = new CopyOnWriteArrayList<HmqConnection>();
	private ExecutorService controlExecutorService = Executors.newSingleThreadExecutor();
	private String connectionUrl;
	private int inPort;
	private int outPort;
	private String connId = "";
	/**
	 * Static, so it is shared by every factory; a later connection with the same connId replaces
	 * the earlier entry.
	 */
	private static ConcurrentHashMap<String, HmqConnection> connectionMap = new ConcurrentHashMap<String, HmqConnection>();
	private ZmqTransport ctrlTransport;
	/**
	 * Held during each control reply poll, so concurrent control requests wait their turn.
	 */
	private final ReentrantLock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();
    
    
    
	public String getBrokeUrl() {
		return brokeUrl;
	}


	/**
	 * Runs the broker handshake only if none has succeeded yet, and then blocks until it does.
	 */
	public void setBrokeUrl(String brokeUrl) {
		this.brokeUrl = brokeUrl;
		if (connectionUrl == null) {
			setConnenctionUrlInfo();
		}
	}


	public HmqConnectionFactory(){
	}
	
	public HmqConnectionFactory(String brokeUrl) {
		super();
		this.brokeUrl = brokeUrl;
		setConnenctionUrlInfo();
	}
	
	public void setConnenctionUrlInfo(){
		boolean createCfSuccess = false;
		// Retries until the broker answers with result "0", sleeping one minute after each timeout
		// or error result. Interrupts are caught and the loop goes on, so a caller can block for
		// as long as the broker fails to answer.
		while (!createCfSuccess) {
			try {
				WrapMessage response = sendCotrolMsgAndRecvWrapMsg((byte) 65);
				if (response == null){
					log.error("recv ActMsg is timeout......");
					connectionUrl = null; 
				}else if (response.getCommandMessage().getResult().equals("0")) {
					connectionUrl = response.getCommandMessage()
							.getCommandUrl();
					this.inPort = Integer.parseInt(response.getCommandMessage()
							.getInport());
					this.outPort = Integer.parseInt(response.getCommandMessage()
							.getOutport());
					// The URL must have at least three '#'-separated parts; otherwise the array
					// access throws, and that is not caught here.
					String[] urls = connectionUrl.split("#");
					connId = urls[2];
					createCfSuccess = true;
				} else {
					log.error("response result is error.");
				}
			} catch (InterruptedException e) {
				log.error("sendCotrolMsgAndRecvWrapMsg error", e);
			}
			if (!createCfSuccess) {
				try {
					Thread.sleep(1 * 60 *1000);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public WrapMessage sendCotrolMsgAndRecvWrapMsg(byte commandType) throws InterruptedException{
		// The control transport is created and started once, under this object's monitor, so
		// concurrent first calls do not start two.
		synchronized(this){
			if(ctrlTransport == null){
				ctrlTransport = new ZmqTransport();
				ctrlTransport.setBrokeUrl(brokeUrl);
				controlExecutorService.execute(ctrlTransport);
			}
		}
		WrapMessage wrapMessage = new WrapMessage();
		wrapMessage.setWrapType((byte)1);
		CommandMessage commandMessage = new CommandMessage();
		commandMessage.setCommandType(commandType);
		// A fresh sequence id lets findReply tell this request's reply apart from others in the
		// shared queue.
		String sequence = String.valueOf(SequenceUtil.getSequenceId()); 
		commandMessage.setSequence(sequence);
		wrapMessage.setCommandMessage(commandMessage);
		wrapMessage.convertCommmandMessageToBody();
		
		ctrlTransport.getSendMsgQueue().add(wrapMessage.encodeMsgBytes());
		log.debug("send control cmd: "+commandType);
		byte[] msgBytes = null;
	
		lock.lockInterruptibly();
		try {
				long startTime = System.currentTimeMillis();
				while(true){
					// Waits for reply type commandType + 1, e.g. 66 for the handshake's 65.
					msgBytes = findReply(commandType+1, sequence);
					if(msgBytes!=null){
							WrapMessage recvMessage = new WrapMessage();
							recvMessage.decodeMsgBytes(msgBytes);
							boolean isFlag = recvMessage.getWrapType() == 1 && 
									recvMessage.getCommandMessage().getCommandType() == commandType+1;
							if(isFlag){
								notEmpty.signal();
								ctrlTransport.getRecvMsgQueue().remove(msgBytes);
								return recvMessage;
							}
							
						}
						// null after the timeout; setConnenctionUrlInfo treats that as a failed
						// attempt.
						if (System.currentTimeMillis() - startTime > timeout){
							return null;
						}
						TimeUnit.MILLISECONDS.sleep(10);
				}	
		}finally {
			lock.unlock();
		}
	}
	
	/**
	 * The caller supplies the sequence inside commandMessage, and findReply matches on it.
	 */
	public WrapMessage sendCotrolMsgAndRecvWrapMsg(CommandMessage commandMessage) throws InterruptedException{
		if(ctrlTransport == null){
			ctrlTransport = new ZmqTransport();
			ctrlTransport.setBrokeUrl(brokeUrl);
			controlExecutorService.execute(ctrlTransport);
		}
		WrapMessage wrapMessage = new WrapMessage();
		wrapMessage.setWrapType((byte)1);
		wrapMessage.setCommandMessage(commandMessage);
		wrapMessage.convertCommmandMessageToBody();
		
		ctrlTransport.getSendMsgQueue().add(wrapMessage.encodeMsgBytes());
		byte[] msgBytes = null;
		lock.lockInterruptibly();
		try {
				long startTime = System.currentTimeMillis();
				while(true){
					msgBytes = findReply(commandMessage.getCommandType()+1, commandMessage.getSequence());
					if(msgBytes!=null){
							WrapMessage recvMessage = new WrapMessage();
							recvMessage.decodeMsgBytes(msgBytes);
							boolean isFlag = recvMessage.getWrapType() == 1 && 
									recvMessage.getCommandMessage().getCommandType() == commandMessage.getCommandType()+1;
							if(isFlag){
								notEmpty.signal();
								ctrlTransport.getRecvMsgQueue().remove(msgBytes);
								return recvMessage;
							}else if(recvMessage.getCommandMessage().getCommandType() != commandMessage.getCommandType()+1){
								// drop replies that belong to another command
								notEmpty.signal();
								ctrlTransport.getRecvMsgQueue().remove(msgBytes);
							}
							
						}
						if (System.currentTimeMillis() - startTime > timeout){
							return null;
						}
						TimeUnit.MILLISECONDS.sleep(10);
				}	
		}finally {
			lock.unlock();
		}
	}
	
	/**
	 * Decodes each queued item in turn and returns the first command wrap whose type and sequence
	 * both match, or null. The item stays in the queue; the caller removes it.
	 */
	private byte[] findReply(int replyType, String sequence) {
		for (byte[] item : ctrlTransport.getRecvMsgQueue()) {
			WrapMessage candidate = new WrapMessage();
			candidate.decodeMsgBytes(item);
			if (candidate.getWrapType() == WrapType.WRAP_CMD && candidate.getCommandMessage().getCommandType() == replyType
					&& sequence.equals(candidate.getCommandMessage().getSequence())) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Registered connections are only dropped from the list, not closed, and remain in the static
	 * map.
	 */
	public void close(){
		if(ctrlTransport != null){
			ctrlTransport.stop();
		}
		connections.clear();
		controlExecutorService.shutdown();
	}
	
	@Override
	public Connection createConnection() throws JMSException {
		HmqConnection connection = null;
		AtomicBoolean createConnSuccess = new AtomicBoolean(false);
		while(!createConnSuccess.get() && connection==null){
			try{
				// Without a handshake result this returns null instead of throwing.
				if (connectionUrl != null) {
					String ipAndPort=brokeUrl.replaceAll("tcp://", "");	
					String[] ipports=ipAndPort.split(":");
					String ipaddress=ipports[0];
					String inBrokeUrl = "tcp://"+ipaddress+":"+inPort;
					String outBrokeUrl = "tcp://"+ipaddress+":"+outPort;
					ZmqTransport inTransport = new ZmqTransport();
					inTransport.setBrokeUrl(inBrokeUrl);
					// Both transports use the same connId as identity, the id the broker returned
					// in the handshake.
					inTransport.setIdentity(connId);
					ZmqTransport outTransport = new ZmqTransport();
					outTransport.setBrokeUrl(outBrokeUrl);
					outTransport.setIdentity(connId);
					connection = new HmqConnection(inTransport,outTransport,this);
					
					this.addConnection(connection);
					connectionMap.put(connId, connection);
					createConnSuccess.set(true);
					break;
				} else {
					log.error("The connectionUrl is null,please get it from broke.");
					return null;
				}
			}catch(Exception e){
				log.error("hmq createConnection error:",e);
				try{
					Thread.sleep(1000l);
				}catch(InterruptedException ex){
					
				}
			}
			
		}
		return connection;
	}

	@Override
	public Connection createConnection(String userName, String password)
			throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");
	}
	
	protected void addConnection(HmqConnection connection) {
		this.connections.add(connection);
	}

	protected void removeConnection(HmqConnection connection) {
		this.connections.remove(connection);
	}

	protected CopyOnWriteArrayList<HmqConnection> getConnections() {
		return connections;
	}
	
	public ZmqTransport getCtrlTransport() {
		return ctrlTransport;
	}


	public void setCtrlTransport(ZmqTransport ctrlTransport) {
		this.ctrlTransport = ctrlTransport;
	}


	public static ConcurrentHashMap<String, HmqConnection> getConnectionMap() {
		return connectionMap;
	}
	
	
	
}
