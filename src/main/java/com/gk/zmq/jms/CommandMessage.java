/*
 * Builds and parses the command frames exchanged with the peer: a one-byte command type, a
 * four-byte body length and a body. For request types, encodeMsgBytes joins the relevant string
 * fields with '#' into commandUrl and frames their bytes. For a produce message the body is
 * instead the encoded JmsMessage, stored by convertJmsMessageToBody, which must run before
 * encodeMsgBytes. decodeMsgBytes reverses the framing and splits the body on '#' into response
 * fields by position, but leaves a delivered message's body raw for getJmsMessage to decode. The
 * static factories create request instances, each with a new sequence number.
 */
package com.gk.zmq.jms;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandMessage {

	private final Logger log = LoggerFactory.getLogger(CommandMessage.class);

	/**
	 * 默认消息头长度
	 */
	private static final int DEFAULT_MSG_HEAD_SIZE = 5;
	/**
	 * 命令类型
	 */
	private byte commandType;

	/**
	 * 哪条commandMsgBody的长度
	 */
	private int commandMsgBodySize = 0;

	/**
	 * commandMsgBody的内容
	 */
	private byte[] commandMessageBody = null;
	/**
	 * 要传递JMSMessage（用来封装对端应用层发送的消息）
	 */
	private JmsMessage jmsMessage = new JmsMessage();
	/**
	 * 命令传递的数据，使用url的形势提交参数
	 */
	private String commandUrl;
	/**
	 * 流水号
	 */

	private String sequence;
	/**
	 * 应答结果
	 */
	private String result;
	/**
	 * Connection ID
	 */
	private String connId;
	/**
	 * Inport
	 */
	private String inport;
	/**
	 * Outport
	 */
	private String outport;

	/**
	 * 请求队列名
	 */
	private String destName;
	/**
	 * 队列种类
	 */
	private String destType;
	/**
	 * 生产者ID
	 */
	private String productId;
	/**
	 * 消费者ID
	 */
	private String consumerId;
	/**
	 * 消息获取方式
	 */
	private String recvType;

	/**
	 * 消息应答键
	 */
	private String acknowledgeKey;

	/**
	 * Decodes the current body into the held JmsMessage on every call, so it is meaningful only
	 * after decodeMsgBytes has filled the body, as for a delivered message.
	 */
	public JmsMessage getJmsMessage() {
		jmsMessage.decodeMsgBytes(commandMessageBody);
		return jmsMessage;
	}

	/**
	 * The instance set here is what convertJmsMessageToBody encodes into the body of a produce
	 * command.
	 */
	public void setJmsMessage(JmsMessage jmsMessage) {
		this.jmsMessage = jmsMessage;
	}

	/**
	 * 编码
	 * 
	 * @return
	 */
	public byte[] encodeMsgBytes() {
		// A produce command keeps the body built by convertJmsMessageToBody; every other type has
		// its body rebuilt from the fields below.
		if (commandType != CommandType.PRODUCE_MESSAGE_CMD) {
			// Each field is followed by the separator, the last one included. For example, a
			// create-destination request with sequence 42, destination q1 and type queue becomes
			// 42#q1#queue# (12 bytes). String concatenation writes a null field as the text null.
			final String sep = "#";
			switch (commandType) {
			case CommandType.CONN_REQ:
				commandUrl = sequence + sep;

				break;
			// The consumer receive and acknowledge requests carry no sequence number in the body,
			// even though the factories set one.
			case CommandType.CONSUMER_RECV_COMMAND:
				commandUrl = consumerId + sep + destName + sep + recvType + sep;
				break;
			case CommandType.CREATEDST_REQ:
				commandUrl = sequence + sep + destName + sep + destType + sep;
				break;
			case CommandType.CREATECONSUMER_REQ:
				commandUrl = sequence + sep + destName + sep;
				break;
			case CommandType.CREATEPRODUCER_REQ:
				commandUrl = sequence + sep + destName + sep;
				break;
			case CommandType.ACKNOWLEDGE_COMMAND:
				commandUrl = consumerId + sep + destName + sep + acknowledgeKey + sep;
				break;
			default:
				log.debug("commandType unknow ,commandType:" + commandType);
				break;
			}

			// Encoded with the platform default charset; decodeMsgBytes reads text back with the
			// same default, so both ends must agree on it.
			commandMessageBody = commandUrl.getBytes();
		}

		// A null body, which convertJmsMessageToBody can store when the JmsMessage encodes to
		// null, gives a header-only frame.
		if (commandMessageBody == null) {
			commandMsgBodySize = 0;
		} else {
			commandMsgBodySize = commandMessageBody.length;
		}
		// Frame layout: byte 0 is the type, bytes 1 to 4 hold the body length as written by
		// ByteUtil.intToByteArray, and the body starts at byte 5; the 12-byte example above gives
		// a 17-byte frame.
		byte[] b = new byte[DEFAULT_MSG_HEAD_SIZE + commandMsgBodySize];
		byte[] tmp = new byte[1];
		tmp[0] = commandType;
		System.arraycopy(tmp, 0, b, 0, 1);

		byte[] bmsgBodySize = ByteUtil.intToByteArray(commandMsgBodySize);
		System.arraycopy(bmsgBodySize, 0, b, 1, 4);

		if (commandMsgBodySize > 0) {
			System.arraycopy(commandMessageBody, 0, b, 5, commandMsgBodySize);
		}
		return b;
	}

	public void decodeMsgBytes(byte[] msgByte) {
		if (msgByte != null) {
			// The body length comes from the received array size, so a 17-byte frame gives 12; the
			// length stored in the header is only compared against it.
			commandMsgBodySize = msgByte.length - DEFAULT_MSG_HEAD_SIZE;
			byte[] tmp = new byte[1];
			System.arraycopy(msgByte, 0, tmp, 0, 1);
			commandType = tmp[0];

			byte[] bmsgBodySizeArray = new byte[4];
			System.arraycopy(msgByte, 1, bmsgBodySizeArray, 0, 4);
			int decodeMsgBodySize = ByteUtil.byteArrayToInt(bmsgBodySizeArray);
			// A mismatch is logged, but decoding continues with the size derived from the array.
			if (commandMsgBodySize != decodeMsgBodySize) {

				log.error("The messageBodySize is not same,actual recerive size:" + commandMsgBodySize
						+ ";decode msg ,the msg size:" + decodeMsgBodySize);
			}

			// The body is copied into a new array, so commandMessageBody does not share the
			// caller's buffer.
			if (commandMsgBodySize > 0) {
				byte[] bMsgBody = new byte[commandMsgBodySize];
				System.arraycopy(msgByte, DEFAULT_MSG_HEAD_SIZE, bMsgBody,
						0, commandMsgBodySize);
				commandMessageBody = bMsgBody;
			}
			// Delivered messages keep their body as raw bytes for getJmsMessage; other types are
			// parsed as '#'-separated text.
			if (commandType != CommandType.DELIVER_MESSAGE_CMD
					&& commandMessageBody != null) {

				commandUrl = new String(commandMessageBody);
				// Limit -1 keeps trailing empty strings, so 7#0#c1#5555#5556# splits into six
				// parts with the last one empty. Fields are read by position, so each response
				// type's field order must match what the sender writes.
				String[] urls = commandUrl.split("#", -1);
				switch (commandType) {
				case CommandType.CONN_RSP:
					sequence = urls[0];
					result = urls[1];
					connId = urls[2];
					inport = urls[3];
					outport = urls[4];

					break;
				case CommandType.CREATEDST_RSP:
					sequence = urls[0];
					result = urls[1];
					break;
				case CommandType.CONSUMERASYNCRECV:
					consumerId = urls[0];
					destName = urls[1];
					recvType = urls[2];
					break;
				case CommandType.CREATECONSUMER_RSP:
					sequence = urls[0];
					result = urls[1];
					consumerId = urls[2];
					break;
				case CommandType.CREATEPRODUCER_RSP:
					sequence = urls[0];
					result = urls[1];
					productId = urls[2];
					break;
				default:
					log.debug("commandType unknow ,commandType:" + commandType);
					break;
				}
			}
		}
	}

	/**
	 * 把JMSMessage转换为byte数组
	 */
	public void convertJmsMessageToBody() {
		// Only a produce command carries a JmsMessage as its body; for any other type the call is
		// logged and nothing changes.
		if (commandType != CommandType.PRODUCE_MESSAGE_CMD) {
			log.error("This is not a commandMessage,please check the wraptype,the current wraptype is :"
					+ commandType);
			return;
		}
		// An empty or null encoding records size zero but still stores the returned array;
		// encodeMsgBytes later recomputes the size from the body anyway.
		if (jmsMessage != null) {
			byte[] b = jmsMessage.encodeMsgBytes();
			if (b != null && b.length > 0) {
				commandMsgBodySize = b.length;
			} else {
				commandMsgBodySize = 0;
			}
			commandMessageBody = b;
		}
	}

	public byte getCommandType() {
		return commandType;
	}

	public void setCommandType(byte commandType) {
		this.commandType = commandType;
	}

	public int getCommandMsgBodySize() {
		return commandMsgBodySize;
	}

	/**
	 * encodeMsgBytes and decodeMsgBytes both overwrite this from the body, so a value set here
	 * lasts only until the next of those calls.
	 */
	public void setCommandMsgBodySize(int commandMsgBodySize) {
		this.commandMsgBodySize = commandMsgBodySize;
	}

	public byte[] getCommandMessageBody() {
		return commandMessageBody;
	}

	public void setCommandMessageBody(byte[] commandMessageBody) {
		this.commandMessageBody = commandMessageBody;
	}

	public String getCommandUrl() {
		return commandUrl;
	}

	public void setCommandUrl(String commandUrl) {
		this.commandUrl = commandUrl;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getConnId() {
		return connId;
	}

	public void setConnId(String connId) {
		this.connId = connId;
	}

	public String getInport() {
		return inport;
	}

	public void setInport(String inport) {
		this.inport = inport;
	}

	public String getOutport() {
		return outport;
	}

	public void setOutport(String outport) {
		this.outport = outport;
	}

	public String getDestName() {
		return destName;
	}

	public void setDestName(String destName) {
		this.destName = destName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getConsumerId() {
		return consumerId;
	}

	public void setConsumerId(String consumerId) {
		this.consumerId = consumerId;
	}

	public String getDestType() {
		return destType;
	}

	public void setDestType(String destType) {
		this.destType = destType;
	}

	public String getRecvType() {
		return recvType;
	}

	public void setRecvType(String recvType) {
		this.recvType = recvType;
	}

	public String getAcknowledgeKey() {
		return acknowledgeKey;
	}

	public void setAcknowledgeKey(String acknowledgeKey) {
		this.acknowledgeKey = acknowledgeKey;
	}

	/****************************************************************************
	 * 静态方法
	 ***************************************************************************/

	public static CommandMessage genCommandMessage(byte commandType,
			String destName, String destType, String consumerId,
			String recvType, String acKnowledageKey) {
		// Each call draws a fresh sequence number from SequenceUtil and stores it as a decimal
		// string. Null arguments leave the matching field unset, so callers pass only the fields
		// that their command type encodes.
		CommandMessage commandMessage = new CommandMessage();
		commandMessage.setCommandType(commandType);
		String sequece = String.valueOf(SequenceUtil.getSequenceId());
		commandMessage.setSequence(sequece);
		if (destName != null) {
			commandMessage.setDestName(destName);
		}
		if (destType != null) {
			commandMessage.setDestType(destType);
		}
		if (consumerId != null) {
			commandMessage.setConsumerId(consumerId);
		}
		if (recvType != null) {
			commandMessage.setRecvType(recvType);
		}
		if (acKnowledageKey != null) {
			commandMessage.setAcknowledgeKey(acKnowledageKey);
		}
		return commandMessage;
	}

	/**
	 * A connection request body holds only the sequence number.
	 */
	public static CommandMessage connCommand() {
		CommandMessage commandMessage = genCommandMessage(
				CommandType.CONN_REQ, null, null, null, null, null);
		return commandMessage;
	}

	public static CommandMessage createDestCommand(String destName,
			String destType) {
		CommandMessage commandMessage = genCommandMessage(
				CommandType.CREATEDST_REQ, destName, destType, null, null, null);
		return commandMessage;
	}

	public static CommandMessage createProducerCommand(String destName) {
		CommandMessage commandMessage = genCommandMessage(
				CommandType.CREATEPRODUCER_REQ, destName, null, null, null,
				null);
		return commandMessage;

	}

	public static CommandMessage createConsumerCommand(String destName) {
		CommandMessage commandMessage = genCommandMessage(
				CommandType.CREATECONSUMER_REQ, destName, null, null, null,
				null);
		return commandMessage;

	}

	/**
	 * The body holds consumer id, destination and receive type in that order, the same layout
	 * decodeMsgBytes reads for CONSUMERASYNCRECV.
	 */
	public static CommandMessage consumerRecvCommand(String consumerId,
			String destName, String recvType) {
		CommandMessage commandMessage = genCommandMessage(
				CommandType.CONSUMER_RECV_COMMAND, destName, null,
				consumerId, recvType, null);
		return commandMessage;

	}
	/**
	 * The body holds consumer id, destination and the acknowledge key in that order.
	 */
	public static CommandMessage createMsgAckCommand(String consumerId,
			String destName,String ackKey){
		CommandMessage commandMessage = genCommandMessage(
				CommandType.ACKNOWLEDGE_COMMAND, destName, null,
				consumerId, null, ackKey);
		return commandMessage;	
	}

}
