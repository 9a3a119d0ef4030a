/*
 * Supplies MINA encoders and decoders per session. A session whose id has a registered codec gets
 * that codec, and any other session gets the shared default pair built from one charset. Codecs
 * are added and removed by string key in two concurrent maps, so a key only takes effect when it
 * equals the decimal form of IoSession.getId().
 */
package com.gk.essh.util.network.socket.mina.codec;

import com.sys.core.util.StringUtils;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

@SuppressWarnings("deprecation")
public class SysCodecFactoryAdapter implements ProtocolCodecFactory {

    /**
     * ConcurrentHashMap lets sessions look up codecs while others are being registered or removed.
     */
    private Map<String, ProtocolDecoder> decoderPool = new ConcurrentHashMap<String, ProtocolDecoder>();

    private Map<String, ProtocolEncoder> encoderPool = new ConcurrentHashMap<String, ProtocolEncoder>();

    private ProtocolDecoder defaultDecoder;

    private ProtocolEncoder defaultEncoder;

    public SysCodecFactoryAdapter() {
        this(Charset.defaultCharset());
    }

    public SysCodecFactoryAdapter(Charset charset) {
        defaultDecoder = new SysDefaultDecoder(charset);
        defaultEncoder = new SysDefaultEncoder(charset);
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) throws Exception {
        // The session id becomes its decimal string, so session 42 looks up "42"; a miss falls
        // back to the default.
        ProtocolDecoder decoder = decoderPool.get(new StringBuilder().append(session.getId()).toString());
        if (decoder == null) {
            return defaultDecoder;
        }
        return decoder;
    }

    @Override
    public ProtocolEncoder getEncoder(IoSession session) throws Exception {
        ProtocolEncoder encoder = encoderPool.get(new StringBuilder().append(session.getId()).toString());
        if (encoder == null) {
            return defaultEncoder;
        }
        return encoder;
    }

    public void setEncoder(String key, ProtocolEncoder encoder) {
        // Keys that StringUtils.isEmpty rejects are dropped, so nothing is stored under them.
        if (StringUtils.isEmpty(key)) {
            return;
        }
        // A null encoder makes ConcurrentHashMap throw NullPointerException.
        encoderPool.put(key, encoder);
    }

    public void removeEncoder(String key) {
        encoderPool.remove(key);
    }

    public void setDecoder(String key, ProtocolDecoder decoder) {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        decoderPool.put(key, decoder);
    }

    public void removeDecoder(String key) {
        decoderPool.remove(key);
    }

}
