/*
 * Registers the HPP decoder and the HPP encoder for HppMessage objects with MINA's demultiplexing
 * codec, which calls decodable before it calls decode.
 */
package com.gk.sys.sws.core.hpp.codec;

import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;

/**
 * 负责调用消息编解码器;
 * 并实现ProtocolCodecFactory接口，作为mina过滤器(filter)添加到DefaultIoFilterChainBuilder中;
 * 在MINA解包、:MINA优美的解决了以下字节流分割问题
 * 1）、若一次读取的数据大于一条消息，MINA会自动解析出一条条完整的消息，避免了出现半包的情况。
 * 2）、若一次读取的数据不足一条消息，MINA会缓存该段数据，接着读取，直到得到一个完整的消息。
 */
public class HppProtocolCodecFactory extends DemuxingProtocolCodecFactory{

	public HppProtocolCodecFactory(){
		super();
		super.addMessageDecoder(HppMessageDecoder.class);
		super.addMessageEncoder(HppMessage.class, HppMessageEncoder.class);
	}

}
