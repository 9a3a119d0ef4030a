/*
 * Sends any message as the bytes of its toString() in the configured charset, with no length
 * prefix or delimiter.
 */
package com.gk.essh.util.network.socket.mina.codec;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * 默认编码器: 将消息作为文本按指定字符集编码
 * 
 */
public class SysDefaultEncoder extends ProtocolEncoderAdapter {

	private Charset charset;

	public SysDefaultEncoder(Charset charset) {
		this.charset = charset;
	}

	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
		// A null message makes toString() throw NullPointerException.
		out.write(IoBuffer.wrap(message.toString().getBytes(charset)));
	}

}
