/*
 * Decodes the bytes MINA delivers into text with the given charset, replacing malformed or
 * unmappable bytes, and keeps any bytes of a character cut off at the end of a read for the next
 * read.
 */
package com.gk.essh.util.network.socket.mina.codec;

import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * 默认解码器: 将收到的字节按指定字符集解码为文本; 读到半个字符时, 其余字节留待下次读到后一并解码
 * 
 */
public class SysDefaultDecoder extends CumulativeProtocolDecoder {

	private Charset charset;

	public SysDefaultDecoder(Charset charset) {
		this.charset = charset;
	}

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		CharBuffer chars = CharBuffer.allocate(in.remaining());
		// With endOfInput false, an incomplete trailing byte sequence stays unconsumed in the
		// buffer instead of being replaced.
		charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE)
				.decode(in.buf(), chars, false);
		chars.flip();
		if (chars.hasRemaining()) {
			out.write(chars.toString());
		}
		// Returning false ends this round, so the base class keeps leftover bytes and joins them
		// to the next read.
		return false;
	}

}
