/*
 * Encodes and decodes a binary frame that carries a protobuf body inside a JMS BytesMessage. A
 * frame is a 28-byte big-endian header (magic, id, body length, crc field, version and compress
 * bytes, two flag bytes, command, result code), then the body, then a 4-byte end marker, so a
 * 10-byte body makes a 42-byte frame. toMessage encodes with the command set through setCommand,
 * and fromMessage decodes and hands the command and body to ProtoUtil. Both decode methods return
 * null for a frame that fails their checks.
 */
package com.gk.sys.sws.core.mq.convert;

import com.gk.sys.sws.core.hpp.bzip2.BZip2Util;
import com.gk.sys.sws.core.hpp.util.ProtoUtil;
import com.gk.sys.sws.core.hpp.util.SequenceUtil;
import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.springframework.jms.support.converter.MessageConversionException;
import org.springframework.jms.support.converter.MessageConverter;

/**
 * HPP转换
 */
public class HppConverter implements MessageConverter {

	/**
	 * 发送时帧中的命令号，接收方按命令号从ProtoUtil取得请求的protobuf类型
	 */
	private int command;

	public void setCommand(int command) {
		this.command = command;
	}

	/**
	 * Holds the command number and the body after any decompression.
	 */
	protected static class DecodeResult {
		private int command = 0;
		private ByteString proto = null;

		public DecodeResult(int command, ByteString proto) {
			super();
			this.command = command;
			this.proto = proto;
		}

		public int getCommand() {
			return command;
		}

		public void setCommand(int command) {
			this.command = command;
		}

		public ByteString getProto() {
			return proto;
		}

		public void setProto(ByteString proto) {
			this.proto = proto;
		}
	}

	public DecodeResult decode(Message msg) throws JMSException, MessageConversionException {

		if (msg instanceof BytesMessage) {
			BytesMessage bytesMessage = (BytesMessage) msg;
			// The whole body is read before the size check, and the header fields below are read
			// in order from this buffer.
			ByteBuffer buf = ByteBuffer.allocate((int) bytesMessage.getBodyLength());
			buf.order(ByteOrder.BIG_ENDIAN);
			bytesMessage.readBytes(buf.array());

			// The smallest valid frame is 28 header bytes plus the 4 end bytes, with an empty
			// body.
			if (bytesMessage.getBodyLength() < 32)
				return null;

			// Magic checking
			int magic = buf.getInt();

			if (magic != 0x68696B24)
				return null;

			// entityid
			int entityid = buf.getInt();

			// protobuf body checking
			int len = buf.getInt();
			if (len < 0 || len > 8 * 1024 * 1024 /* Protobuf Body流最大8M */)
				return null;
			// The length must match exactly: a 100-byte body needs a 132-byte message, and any
			// extra or missing bytes reject the frame.
			if (bytesMessage.getBodyLength() != (28 + len + 4)) {
				return null;
			}

			// skip crc
			int crc = buf.getInt();

			// skip version and compress flag
			byte[] version = new byte[1], compress = new byte[1];
			buf.get(version, 0, 1);
			buf.get(compress, 0, 1);

			// skip cbflag, cmdtype
			short cbflag = buf.getShort();

			// command
			int command = buf.getInt();

			// resultcode
			int resultcode = buf.getInt();

			// proto
			ByteString proto = ByteString.copyFrom(buf.array(), 28, len);

			// A compress byte of 1 means the body is bzip2 data and is expanded here; the 8M limit
			// above applies to the compressed length.
			if (compress[0] == 1) {// 压缩
				proto = ByteString.copyFrom(BZip2Util.unBzip2(proto.toByteArray()));
			}

			return new DecodeResult(command, proto);
		}

		// A message that is not a BytesMessage throws instead of returning null.
		throw new MessageConversionException(getClass().getName() + ":Message isn't a BytesMessage");
	}

	public ByteBuffer encode(int command, ByteString proto)
			throws JMSException, MessageConversionException {

		// Compression stays off, so the body is written as is and the compress byte is 0.
		boolean compress = false;//关闭压缩
		byte[] bzip2bytes = null;
		if (compress) {
			bzip2bytes = BZip2Util.bzip2(proto.toByteArray());
		}

		// A null proto gives an empty body and a 32-byte frame.
		int plen = 0;
		if (proto != null) {
			if (compress) {
				plen = bzip2bytes.length;
			} else {
				plen = proto.size();
			}
		}

		ByteBuffer buf = ByteBuffer.allocate(28 + plen + 4);
		// 设置转换的字节流按照网络字节序(大端)处理
		buf.order(ByteOrder.BIG_ENDIAN);

		// Magic
		buf.putInt(0x68696B24);

		// flow id
		buf.putInt(SequenceUtil.getMqSequence());

		// length
		buf.putInt(plen);

		// Crc32
		buf.putInt(0x00008000);

		if (compress) {// version;compress;
			buf.putShort((short) 0x0101);
		} else {
			// Writes version byte 0x01 and then compress byte 0x00, matching the two single bytes
			// that decode reads.
			buf.putShort((short) 0x0100);
		}

		// cbFlag;cmdType
		buf.putShort((short) 0x0107);

		// command
		buf.putInt(command);
		// result code
		buf.putInt(0);

		if (proto != null) {
			if (compress) {
				buf.put(bzip2bytes);
			} else {
				buf.put(proto.toByteArray());
			}
		}
		
		buf.putInt(34715);//Frame End
		
		// flip sets the limit to the filled length; the capacity is exact, so array() in toMessage
		// returns exactly the frame.
		buf.flip();

		return buf;
	}


	@Override
	public Object fromMessage(Message message) throws JMSException, MessageConversionException {
		DecodeResult result = decode(message);
		// A rejected frame yields null instead of an exception.
		return result == null ? null : ProtoUtil.builder((short) 0, result.getCommand(), result.getProto()).buildReq();
	}

	@Override
	public Message toMessage(Object obj, Session session) throws JMSException, MessageConversionException {
		BytesMessage message = session.createBytesMessage();
		// Casts obj to GeneratedMessage, so any other type fails with a ClassCastException.
		message.writeBytes(encode(command, ((GeneratedMessage) obj).toByteString()).array());
		return message;
	}
	
	
	public DecodeResult decode(byte[] msg) throws JMSException, MessageConversionException {
		ByteBuffer buf = ByteBuffer.wrap(msg);
		buf.order(ByteOrder.BIG_ENDIAN);
		
		if (msg.length < 32)
			return null;

		// Magic checking
		int magic = buf.getInt();

		if (magic != 0x68696B24)
			return null;

		// entityid
		int entityid = buf.getInt();

		// protobuf body checking
		int len = buf.getInt();
		if (len < 0 || len > 8 * 1024 * 1024 /* Protobuf Body流最大8M */)
			return null;
		// Unlike the BytesMessage version, this only requires the body to fit, and bytes after it,
		// the end marker included, are not checked.
		if (msg.length < 28 + len)
			return null;
		
		// skip crc
		int crc = buf.getInt();

		// skip version and compress flag
		byte[] version = new byte[1], compress = new byte[1];
		buf.get(version, 0, 1);
		buf.get(compress, 0, 1);

		// skip cbflag, cmdtype
		short cbflag = buf.getShort();

		// command
		int command = buf.getInt();

		// resultcode
		int resultcode = buf.getInt();

		// proto
		ByteString proto = ByteString.copyFrom(buf.array(), 28, len);

		if (compress[0] == 1) {// 压缩
			proto = ByteString.copyFrom(BZip2Util.unBzip2(proto.toByteArray()));
		}

		return new DecodeResult(command, proto);
		
		
	}
	
}
