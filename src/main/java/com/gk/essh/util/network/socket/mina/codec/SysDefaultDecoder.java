/*
 * Turns each received buffer into one String by decoding all of its remaining bytes with the
 * configured charset.
 */
package com.gk.essh.util.network.socket.mina.codec;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderAdapter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * 默认解码器: 将收到的字节按指定字符集解码为文本
 * 
 */
public class SysDefaultDecoder extends ProtocolDecoderAdapter {

	private Charset charset;

	public SysDefaultDecoder(Charset charset) {
		this.charset = charset;
	}

	@Override
	public void decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		// Takes everything remaining in the buffer, so a message split across reads arrives as
		// separate strings.
		byte[] bytes = new byte[in.remaining()];
		in.get(bytes);
		out.write(new String(bytes, charset));
	}

}
