/*
 * Finds and parses HPP frames in a MINA buffer and skips past bytes that cannot start a valid
 * frame. decodable only checks that one complete frame exists, from header through tail magic,
 * while decode reads every complete frame and writes one HppMessage for each. Both move an offset
 * counted from index 0 of the buffer and set the position explicitly after each probe.
 */
package com.gk.sys.sws.core.hpp.codec;

import com.gk.sys.sws.core.hpp.bzip2.BZip2Util;
import com.google.protobuf.ByteString;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

//消息解码器
public class HppMessageDecoder implements MessageDecoder {
	
	@Override
	public MessageDecoderResult decodable(IoSession session, IoBuffer in) {
		if (in.remaining() < HppConstants.HEAD_LEN + HppConstants.TAIL_LEN) {
			return MessageDecoderResult.NEED_DATA;
		} 
		int length;
		int off = 0;
		byte[] b = new byte[1];
		// Each pass tests one start offset: a non-magic int moves 1 byte on, while a bad length or
		// a wrong tail moves 4 bytes on. For length 100 the frame spans 132 bytes and the tail is
		// read at off + 128.
		while (in.remaining() >= HppConstants.HEAD_LEN + HppConstants.TAIL_LEN) {
			if (in.getInt() == HppConstants.HEAD_MAGIC) {
				in.getInt(); // DISCARD
				length = in.getInt();
				if (length < 0 || length > HppConstants.MAX_PACKET_LEN) {
					off += 4;
					in.position(off);
					continue;
				}
				in.position(off + HppConstants.HEAD_LEN);
				if (in.remaining() < length + HppConstants.TAIL_LEN) {
					return MessageDecoderResult.NEED_DATA;
				}
				in.position(off + HppConstants.HEAD_LEN + length);
				if (in.getInt() != HppConstants.TAIL_MAGIC) {
					off += 4;
					in.position(off);
					continue;
				}
				return MessageDecoderResult.OK;
			} else {
				in.position(++off);
			}
		}
		// Fewer than 32 bytes remain from off; a magic among them may be a header whose rest has
		// not arrived yet.
		while (in.remaining() >= 4) {
			if (in.getInt() == HppConstants.HEAD_MAGIC) {
				return MessageDecoderResult.NEED_DATA;
			} else {
				in.position(++off);
			}
		}
		// Under 4 bytes are left, so a 0x68 byte could be the start of a magic split across reads.
		while (in.remaining() >= 1) {
			in.get(b, 0, 1);
			if (b[0] == HppConstants.HEAD_MAGIC_HI) {
				return MessageDecoderResult.NEED_DATA;
			} else {
				in.position(++off);
			}
		}
		return MessageDecoderResult.NOT_OK;
	}
	
	@Override
	public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		int sequence = 0;
		int flag = 0;
		int length = 0;
		byte[] v = new byte[1];
		byte[] c = new byte[1];
		short service = 0;
		int command = 0;
		int off = 0;
		// After each frame, off moves past its tail. The method returns OK once fewer than 32
		// bytes remain, and those bytes stay unread.
		while (in.remaining() >= HppConstants.HEAD_LEN + HppConstants.TAIL_LEN) {
			if (in.getInt() == HppConstants.HEAD_MAGIC) {
				sequence = in.getInt();
				length = in.getInt();
				flag = in.getInt();
				in.get(v, 0, 1);
				in.get(c, 0, 1);
				service = in.getShort();
				command = in.getInt();
				in.getInt(); // 结果码, 不使用;
				if (length < 0 || length > HppConstants.MAX_PACKET_LEN) {
					off += 4;
					in.position(off);
					continue;
				}
				in.position(off + HppConstants.HEAD_LEN);
				if (in.remaining() < length + HppConstants.TAIL_LEN) {
					// Rewinds to the header so that a later call parses this frame again once more
					// bytes arrive.
					in.position(off);
					return MessageDecoderResult.NEED_DATA;
				}
				HppMessage message = new HppMessage();
				if (length > 0) {
					// Copies directly from the backing array at absolute offsets, so the buffer
					// must be heap-backed. A compress byte of 1 (COMPRESS_BZIP2) triggers BZip2
					// expansion.
					ByteString protobuf = ByteString.copyFrom(in.array(), off + HppConstants.HEAD_LEN, length);
					if (c[0] == 1) {
						protobuf = ByteString.copyFrom(BZip2Util.unBzip2(protobuf.toByteArray()));
					}
					message.setProtobuf(protobuf);
				}
				in.position(off + HppConstants.HEAD_LEN + length);
				in.getInt();
				// Only the two request flags map to REQUEST; any other flag value, known or not,
				// becomes RESPONSE.
				if (flag == HppConstants.FLAG_NEED_RESPONSE || flag == HppConstants.FLAG_NONE_RESPONSE) {
					message.setType(HppConstants.REQUEST);
				} else {	// HppConstants.FLAG_RESPONSE_COMPLETED, HppConstants.FLAG_RESPONSE_INCOMPLETE_ENABLE_DESERIALIZE, HppConstants.FLAG_RESPONSE_INCOMPLETE_UNABLE_DESERIALIZE;
					message.setType(HppConstants.RESPONSE);
				}
				message.setSequence(sequence);
				message.setFlag(flag);
				message.setService(service);
				message.setCommand(command);
				out.write(message);
				off += HppConstants.HEAD_LEN + length + HppConstants.TAIL_LEN;
			} else {
				in.position(++off);
			}
		}
		return MessageDecoderResult.OK;
	}

	@Override
	public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {
	}
}
