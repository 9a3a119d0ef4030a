/*
 * Implements a JMS Connection over two ZmqTransport channels, one inbound and one outbound, each
 * run on its own single-thread executor from construction on. Sessions register through addSession
 * and are started or stopped together with the connection. Close stops them, marks both transports
 * stopped, disconnects them and shuts the executors down. Request-reply commands go through
 * sendCotrolMsgAndRecvWrapMsg, which queues an encoded command on the chosen transport and polls
 * that transport's receive queue until a matching reply arrives or the timeout passes.
 */
package com.gk.zmq.jms;

import com.gk.zmq.jms.transport.ZmqTransport;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.jms.Connection;
import javax.jms.ConnectionConsumer;
import javax.jms.ConnectionFactory;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HmqConnection implements Connection{
	private final Logger log = LoggerFactory.getLogger(this.getClass());
	private HmqConnectionFactory cf;
	private String clientID;
	private ConnectionMetaData connectionMetaData;
	private ExceptionListener exceptionListener;
	/**
	 * closing is true only while close runs; once closed is set it stays set, and checkClosed then
	 * rejects start and stop.
	 */
	private final AtomicBoolean started = new AtomicBoolean(false);
    private final AtomicBoolean closing = new AtomicBoolean(false);
    private final AtomicBoolean closed = new AtomicBoolean(false);
    /**
     * Copy-on-write, so start and stop can iterate while sessions add or remove themselves without
     * a ConcurrentModificationException.
     */
    private final List<HmqSession> sessions = new CopyOnWriteArrayList<HmqSession>();
	private ZmqTransport outZmqTransport;
	private ZmqTransport inZmqTranSport;
	private ExecutorService inExecutorService = Executors.newSingleThreadExecutor();
	private ExecutorService outExecutorService = Executors.newSingleThreadExecutor();
	/**
	 * Held by each caller of sendCotrolMsgAndRecvWrapMsg for the whole poll, so only one caller at
	 * a time waits for a reply.
	 */
	private final Lock lock = new ReentrantLock();
	private final Condition notEmpty = lock.newCondition();
	/**
	 * Reply wait limit in milliseconds; both constructors set 30 * 1000, which is 30 seconds.
	 */
	private long timeout;
	
	public HmqConnection(){
		timeout = 30 * 1000;
	}
	
	/**
	 * Both transports start running at once, before any session exists. The factory is cast to
	 * HmqConnectionFactory, so any other ConnectionFactory type fails with ClassCastException.
	 */
	public HmqConnection(ZmqTransport inTransport,ZmqTransport outTransport,ConnectionFactory connectionFactory){
		synchronized(this){
			timeout = 30 * 1000;
			this.outZmqTransport = outTransport;
			this.inZmqTranSport = inTransport;
			inExecutorService.execute(inZmqTranSport);
			outExecutorService.execute(outZmqTransport);
			this.cf = (HmqConnectionFactory) connectionFactory;
		}
	}
	
	@Override
	public void close() throws JMSException {
		synchronized(this){
			// A second close returns without doing anything.
			if (this.closed.get())
				return;
			// stop must run before closed is set, because stop calls checkClosed and would throw
			// afterwards.
			stop();
			closing.set(true);
			
			// Only a transport not already marked stopped is flagged and disconnected; the flag is
			// set by handing the transport a new AtomicBoolean(true).
			if (inZmqTranSport != null && !inZmqTranSport.getIsStop().get()){
				inZmqTranSport.setIsStop(new AtomicBoolean(true));
				inZmqTranSport.disConnect();
			}
			if (outZmqTransport != null && !outZmqTransport.getIsStop().get()){
				outZmqTransport.setIsStop(new AtomicBoolean(true));
				outZmqTransport.disConnect();
			}
			// shutdown accepts no new tasks but does not interrupt the transport tasks already
			// running.
			inExecutorService.shutdown();
			outExecutorService.shutdown();
			
			started.set(false);
			closed.set(true);
			closing.set(false);
		}
	}
	
	@Override
	public ConnectionConsumer createConnectionConsumer(Destination arg0,
			String arg1, ServerSessionPool arg2, int arg3) throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");
	}

	@Override
	public ConnectionConsumer createDurableConnectionConsumer(Topic arg0,
			String arg1, String arg2, ServerSessionPool arg3, int arg4)
			throws JMSException {
		throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");
	}

	@Override
	public Session createSession(boolean transacted, int acknowledgeMode)
			throws JMSException {
		HmqSession session = null;
		boolean createSessionSuccess = false;
		try{
			session = new HmqSession(this, SequenceUtil.getSessionId());
			createSessionSuccess = true;
		}catch(Exception e){
			log.error("hmq createSession error:",e);
		}finally{
			// The mode check sits in finally, so a transacted or non-AUTO_ACKNOWLEDGE request
			// throws UNSUPPORT_ERROR even when the session was built. That error also wins over
			// CREATE_SESSION_ERROR. An exception from the HmqSession constructor is only logged
			// here.
			if (transacted || acknowledgeMode != javax.jms.Session.AUTO_ACKNOWLEDGE)
				throw new JMSException(ErrorCode.ExceptionCode.UNSUPPORT_ERROR.getInfo(),ErrorCode.ExceptionCode.UNSUPPORT_ERROR.getCode());
			if (!createSessionSuccess)
				throw new JMSException(ErrorCode.ExceptionCode.CREATE_SESSION_ERROR.getInfo(),ErrorCode.ExceptionCode.CREATE_SESSION_ERROR.getCode());
		}
		return session;
	}

	@Override
	public String getClientID() throws JMSException {
		return clientID;
	}

	@Override
	public ExceptionListener getExceptionListener() throws JMSException {
		return this.exceptionListener;
	}

	@Override
	public ConnectionMetaData getMetaData() throws JMSException {
		// Metadata is created on first request and reused afterwards.
		if (this.connectionMetaData == null) {
            this.connectionMetaData = new HmqConnectionMetaData();
        }
        return this.connectionMetaData;
	}

	@Override
	public void setClientID(String clientID) throws JMSException {
		this.clientID = clientID;
	}

	@Override
	public void setExceptionListener(ExceptionListener exceptionListener)
			throws JMSException {
		this.exceptionListener = exceptionListener;
	}

	@Override
	public void start() throws JMSException {
		checkClosed();
        // compareAndSet lets only the false-to-true transition start the sessions; calling start
        // again does nothing.
        if (started.compareAndSet(false, true)) {
            Iterator<HmqSession> iterator = sessions.iterator();
            while (iterator.hasNext()) {
                HmqSession session = iterator.next();
                session.start();
            }
        }
	}

	@Override
	public void stop() throws JMSException {
		checkClosed();
        // Likewise, only the true-to-false transition stops the sessions.
        if (started.compareAndSet(true, false)) {
            Iterator<HmqSession> iterator = sessions.iterator();
            while (iterator.hasNext()) {
                HmqSession session = iterator.next();
                session.stop();
            }
        }
	}
	
	protected synchronized void checkClosed() throws JMSException {
        if (this.closed.get()) {
            throw new ConnectionClosedException();
        }
    }
	
	protected void addSession(HmqSession session) {
		sessions.add(session);
    }
	
	protected void removeSession(HmqSession session) {
		sessions.remove(session);
	}

	public HmqConnectionFactory getCf() {
		return cf;
	}

	public void setCf(HmqConnectionFactory cf) {
		this.cf = cf;
	}

	public ZmqTransport getOutZmqTransport() {
		return outZmqTransport;
	}
	
	public ZmqTransport getInZmqTranSport() {
		return inZmqTranSport;
	}
	
	/**
	 * A transportType of 1 selects the inbound transport; any other value selects the outbound
	 * one. Returns null when no reply is expected or when the timeout passes.
	 */
	public WrapMessage sendCotrolMsgAndRecvWrapMsg(CommandMessage commandMessage,int transportType) throws InterruptedException{
		ZmqTransport transport ;
		if(transportType==1)
			transport = getInZmqTranSport();
		else
			transport = getOutZmqTransport();
		WrapMessage wrapMessage = new WrapMessage();
		// Wrap type 1 marks the wrap as a command, the same value the reply check below expects.
		wrapMessage.setWrapType((byte)1);
		wrapMessage.setCommandMessage(commandMessage);
		wrapMessage.convertCommmandMessageToBody();
		
		transport.getSendMsgQueue().add(wrapMessage.encodeMsgBytes());
		log.debug("send msg:"+commandMessage.getCommandType());
		
		// no reply is awaited for a consumer-receive command
		if(commandMessage.getCommandType()==CommandType.CONSUMER_RECV_COMMAND){
			return null;
		}
		
		byte[] msgBytes = null;
		
		lock.lockInterruptibly();
		try {
				long startTime = System.currentTimeMillis();
				while(true){
					// the session's RecvTask takes the create-consumer reply and keeps its consumer id by sequence
					if(commandMessage.getCommandType()==CommandType.CREATECONSUMER_REQ && HmqMessageConsumer.getSequenceConsumerIdMap().containsKey(commandMessage.getSequence())){
						commandMessage.setConsumerId(HmqMessageConsumer.getSequenceConsumerIdMap().get(commandMessage.getSequence()));
						WrapMessage rspWrap = new WrapMessage();
						rspWrap.setCommandMessage(commandMessage);
						return rspWrap;
					}
					// peek sees only the head of the queue, so a reply queued behind another
					// message is not found until that head is removed elsewhere.
					msgBytes = (byte[]) transport.getRecvMsgQueue().peek();
					if(msgBytes!=null){
							WrapMessage recvMessage = new WrapMessage();
							recvMessage.decodeMsgBytes(msgBytes);
							// A reply matches when it is a command wrap with the same sequence and
							// a type one above the request, e.g. request type 10 waits for type
							// 11. CREATECONSUMER_REQ is excluded because its answer comes through
							// the sequence map above.
							boolean isFlag = commandMessage.getCommandType()!=CommandType.CREATECONSUMER_REQ && recvMessage.getWrapType() == 1 && recvMessage.getCommandMessage()!=null &&
									recvMessage.getCommandMessage().getSequence() != null &&
									recvMessage.getCommandMessage().getSequence().equals(commandMessage.getSequence()) &&
									recvMessage.getCommandMessage().getCommandType() == commandMessage.getCommandType()+1;
							if(isFlag){
								notEmpty.signal();
								transport.getRecvMsgQueue().remove(msgBytes);
								return recvMessage;
							}
							
						}
						// After timeout milliseconds (30 s by default) null is returned, so
						// callers must handle a missing reply.
						if (System.currentTimeMillis() - startTime > timeout){
							return null;
						}
						// Sleeps 10 ms between polls while still holding the lock, so other
						// senders wait the whole time.
						TimeUnit.MILLISECONDS.sleep(10);
				}
			
		}finally {
			lock.unlock();
		}
	}
	
	public AtomicBoolean getClosed() {
		return closed;
	}
}
