package com.gk.sys.sws.core.hpp.codec;

import com.gk.sys.sws.core.hpp.bzip2.BZip2Util;
import com.google.protobuf.ByteString;

import java.nio.ByteOrder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

//消息编码器
public class HppMessageEncoder <T extends HppMessage> implements MessageEncoder<T> {
	
	@Override
	public void encode(IoSession session, T message, ProtocolEncoderOutput out) throws Exception {
		/*
		 * 	编码:
		 * 		0-3		:	4(Byte)  协议头魔数 	-- 0x68696B24;
		 * 		4-7		:	4(Byte)  序列号;
		 * 		8-11   	:	4(Byte)  包尺寸;
		 * 		12-15   :	4(Byte)  标志 		-- 0x8000, 0x8001, 0x8080, 0x8081, 0x8082;
		 * 		16      :	1(Uint8) 版本 		-- 0x01;
		 * 		17   	:	1(Uint8) 压缩 		-- 0x00(不压缩), 0x01(压缩);
		 * 		18-19 	:   2(Byte)  服务号;
		 * 		20-23 	:	4(Byte)  方法号;
		 * 		24-27	:	4(Byte)  结果 		-- 0x0000(成功), 0x0001(失败);
		 * 		28-xx   :	----     数据部分;
		 * 		xx-xx   :   4(Byte)  协议尾魔数 	-- 0x0000879B;
		 */	
		boolean compress = false;
		byte[] zipedBytes = null;
		ByteString protobuf = message.getProtobuf();
		if (message.isCompress()) {
			compress = protobuf != null && protobuf.size() > 1024;
		}	
		if (compress) {
			zipedBytes = BZip2Util.bzip2(protobuf.toByteArray());
		}	
		int length = 0;
		if (protobuf != null) {
			length = compress ? zipedBytes.length : protobuf.size();
		}
		IoBuffer buf = IoBuffer.allocate(HppConstants.HEAD_LEN + length + HppConstants.TAIL_LEN);
		buf.setAutoExpand(true);
		buf.order(ByteOrder.BIG_ENDIAN);
		buf.putInt(HppConstants.HEAD_MAGIC); 	// 0-3 	   : start magic;
		buf.putInt(message.getSequence());		// 4-7 		: sequence;
		buf.putInt(length);						// 8-11		: package len;
		if (message.getType() == HppConstants.REQUEST) {
			buf.putInt(HppConstants.FLAG_NEED_RESPONSE);	// 12-15	: 0x8000: response, 0x8001: no response;
		} else if (message.getType() == HppConstants.RESPONSE) {
			buf.putInt(HppConstants.FLAG_RESPONSE_COMPLETED);// 12-15	: 0x8080: response completed;
		}
		if (compress) {
			buf.putShort((short) 0x101);			// 16 - 17  : version 1, compress flag;
		} else {
			buf.putShort((short) 0x100);			// 16 - 17  : version 1, compress flag;
		}
		buf.putShort(message.getService());		// 18 - 19	: service id;
		buf.putInt(message.getCommand());		// 20 - 23  : command id;
		buf.putInt(0); 							// 24 - 27  : result code;
		if (protobuf != null) {					// 28 - xx  : protobuf data;
			if (compress) {
				buf.put(zipedBytes);
			} else {
				buf.put(protobuf.toByteArray());
			}
		}
		buf.putInt(HppConstants.TAIL_MAGIC);	// xx - xx  : end magic;
		buf.flip();
		out.write(buf);
	}
}
