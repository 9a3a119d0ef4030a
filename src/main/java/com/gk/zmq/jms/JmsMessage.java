/*
 * Serializes a JMS-style message into one byte array and parses such an array back into the same
 * fields. encodeMsgBytes writes, in order: a 2-byte head length; the head itself, made of two
 * nibble-packed flag bytes, expiration and timestamp at 8 bytes each, then four strings each led
 * by a one-byte length; a 2-byte property length and the property bytes; a 4-byte body length and
 * the body; and 48 zero bytes. decodeMsgBytes walks the same offsets in the same order, calling
 * checkLength before each variable-length copy. After the body it also reads an 8-byte consumer id
 * and a 16-byte acknowledge key. Both methods store the sizes and head bytes they compute in
 * instance fields that the getters expose.
 */
package com.gk.zmq.jms;

/**
 * @describe jms 消息头结构：
 * jms redelivered   byte 高四位
 * jms type          byte 低四位
 * jms deliverymode  byte 高四位
 * jms Priority      byte 低四位
 * jms expiration    long型, 8个字节
 * jms timestamp     long型, 8个字节
 * jmsdestination    1字节长度 + 字符串
 * jms mesage id     1字节长度 + 字符串
 * jms correlation id 1字节长度 + 字符串
 * jms reply         1字节长度 + 字符串
 **/
public class JmsMessage {
    /**
     * Counts 8 of the 22 fixed head bytes; encode adds 14 more. The 22 are 2 flag bytes, 8 for
     * expiration, 8 for timestamp and 4 string-length bytes.
     */
    private final static int DEFAULT_MSG_TOTAL_HEAD_SIZE = 8;
    /**
     * Section sizes are recomputed on each encode and taken from the length prefixes on each
     * decode.
     */
    private int messageHeadSize = 0;
    private int messagePropertySize = 0;
    private int messageBodySize = 0;
    /**
     * Head bytes as last built by encode or sliced out by decode.
     */
    private byte[] msgHeadContext;
    private byte[] msgProperty;
    private byte[] msgBody;

    // jms 消息特定字段
    private byte jmsRedeliveered = 0x0;
    /**
     * Stored in the low nibble of the first head byte, so only values 0 to 15 survive a round
     * trip; the redelivered flag takes the high nibble.
     */
    private byte jmsType = 0x1;
    /**
     * deliveryMode and priority share the second head byte, as its high and low nibble.
     */
    private byte deliveryMode = 0x0;
    private byte priority = 0x0;
    private long expiration = 0;
    private long timestamp = 0;
    /**
     * Each string's length is written as a single byte. Its platform-charset bytes must therefore
     * number at most 255 for decode to read the same string back.
     */
    private int jmsDestinationSize;
    private String jmsDestination;
    private int messageIdSize;
    private String messageId;
    private int jmsCorrelationIdSize;
    private String jmsCorrelationId;
    private int jmsReplyToSize;
    private String jmsReplyTo;
    /**
     * Set only by decode or by the setters; encode writes neither value into its output.
     */
    private String consumerId;
    private String acknowledgeKey;


    // 编码 jms 消息
    public byte[] encodeMsgBytes() {
        // Sizes come from String.getBytes() in the platform default charset, which matches new
        // String(bytes) in decode. A null string gets size 0 and decodes as an empty string, not
        // null.
        if (jmsDestination == null) {
            jmsDestinationSize = 0;
        } else {
            jmsDestinationSize = jmsDestination.getBytes().length;
        }
        if (messageId == null) {
            messageIdSize = 0;
        } else {
            messageIdSize = messageId.getBytes().length;
        }
        if (jmsCorrelationId == null) {
            jmsCorrelationIdSize = 0;
        } else {
            jmsCorrelationIdSize = jmsCorrelationId.getBytes().length;
        }
        if (jmsReplyTo == null) {
            jmsReplyToSize = 0;
        } else {
            jmsReplyToSize = jmsReplyTo.getBytes().length;
        }
        // jms header 头大小
        messageHeadSize = DEFAULT_MSG_TOTAL_HEAD_SIZE + 14 + jmsDestinationSize + messageIdSize + jmsCorrelationIdSize + jmsReplyToSize;
        // jms property 大小
        if (msgProperty == null) {
            messagePropertySize = 0;
        } else {
            messagePropertySize = msgProperty.length;
        }
        // jms body 大小
        if (msgBody == null) {
            messageBodySize = 0;
        } else {
            messageBodySize = msgBody.length;
        }
        // Continuing the example with no properties and no body: 2 + 26 + 2 + 0 + 4 + 0 + 48 = 82
        // bytes.
        int msgAllSize = 2 + messageHeadSize + 2 + messagePropertySize + 4 + messageBodySize + 48; //额外增加48个字节的预留区
        // 消息实体
        byte[] b = new byte[msgAllSize];
        // 第一部分 : 2字节的消息头长度
        byte[] bmsgHeadSize = ByteUtil.intToByteArray(messageHeadSize);
        System.arraycopy(bmsgHeadSize, 0, b, 0, 2);
        // 第二部分 ： 消息头内容
        if (messageHeadSize > 0) {
            msgHeadContext = new byte[messageHeadSize];
            byte[] tmp = new byte[1];
            // 第一个字节 (jms协议相关)
            byte jmsRAndT = (byte) ((jmsRedeliveered << 4) | jmsType);
            tmp[0] = jmsRAndT;
            System.arraycopy(tmp, 0, msgHeadContext, 0, 1);
            // 第二个字节
            byte deliverAndP = (byte) (deliveryMode << 4 | priority);
            tmp[0] = deliverAndP;
            System.arraycopy(tmp, 0, msgHeadContext, 1, 1);
            // expiration字节, 占8个字节
            System.arraycopy(ByteUtil.longToByteArray(expiration), 0, msgHeadContext, 2, 8);
            // timestamp字节, 占8个字节
            System.arraycopy(ByteUtil.longToByteArray(timestamp), 0, msgHeadContext, 10, 8);
            // destination长度字节,占1个字节
            tmp[0] = (byte) jmsDestinationSize;
            System.arraycopy(tmp, 0, msgHeadContext, 18, 1);
            // destination实际字节
            if (jmsDestinationSize > 0) {
                System.arraycopy(jmsDestination.getBytes(), 0, msgHeadContext, 19, jmsDestinationSize);
            }
            // messageId 长度， 占1个字节
            tmp[0] = (byte) messageIdSize;
            System.arraycopy(tmp, 0, msgHeadContext, 19 + jmsDestinationSize, 1);
            // messageId实际字节
            if (messageIdSize > 0) {
                System.arraycopy(messageId.getBytes(), 0, msgHeadContext, 20 + jmsDestinationSize, messageIdSize);
            }
            // CorrelationId 长度， 占1个字节
            tmp[0] = (byte) jmsCorrelationIdSize;
            System.arraycopy(tmp, 0, msgHeadContext, 20 + jmsDestinationSize + messageIdSize, 1);
            // CorrelationId实际字节
            if (jmsCorrelationIdSize > 0) {
                System.arraycopy(jmsCorrelationId.getBytes(), 0, msgHeadContext, 21 + jmsDestinationSize + messageIdSize, jmsCorrelationIdSize);
            }
            // reply to 长度， 占1个字节
            tmp[0] = (byte) jmsReplyToSize;
            System.arraycopy(tmp, 0, msgHeadContext, 21 + jmsDestinationSize + messageIdSize + jmsCorrelationIdSize, 1);
            // reply to实际字节
            if (jmsReplyToSize > 0) {
                System.arraycopy(jmsReplyTo.getBytes(),
                        0,
                        msgHeadContext,
                        22 + jmsDestinationSize + messageIdSize + jmsCorrelationIdSize,
                        jmsReplyToSize);
            }
            // 拷贝至消息体中
            System.arraycopy(msgHeadContext, 0, b, 2, messageHeadSize);
        }
        // 拷贝第三部分： 2字节的消息属性长度
        byte[] bmsgPropertySize = ByteUtil.intToByteArray(messagePropertySize);
        // The property length sits directly after the head; like the head length, only two bytes
        // of the int are kept.
        System.arraycopy(bmsgPropertySize, 0, b, 2 + messageHeadSize, 2);
        // 拷贝第四部分： 消息属性内容
        if (messagePropertySize > 0) {
            System.arraycopy(msgProperty, 0, b, 2 + 2 + messageHeadSize, messagePropertySize);
        }
        byte[] bmsgBodySize = ByteUtil.intToByteArray(messageBodySize);
        // 拷贝第五部分： 4字节的消息内容长度
        System.arraycopy(bmsgBodySize, 0, b, 2 + 2 + messageHeadSize + messagePropertySize, 4);
        // 拷贝第六部分： 消息内容
        if (messageBodySize > 0) {
            System.arraycopy(msgBody, 0, b, 2 + 2 + 4 + messageHeadSize + messagePropertySize, messageBodySize);
        }
        // 拷贝第七部分，48个字节的预留字段
        byte[] extBody = new byte[48];
        for (int i = 0; i < 48; i++) {
            extBody[i] = 0;
        }
        System.arraycopy(extBody, 0, b, 2 + 2 + 4 + messageHeadSize + messagePropertySize + messageBodySize, 48);
        return b;
    }

    /**
     * Does nothing when msgByte is null. Otherwise it parses in exactly the order encode writes,
     * and checkLength throws IllegalArgumentException when a declared length runs past the
     * available bytes.
     */
    public void decodeMsgBytes(byte[] msgByte) {
        if (msgByte != null) {
            byte[] bmsgHeadSizeArray = new byte[2];
            // The 2-byte head length comes first; checkLength then ensures that many bytes follow
            // it.
            System.arraycopy(msgByte, 0, bmsgHeadSizeArray, 0, 2);
            messageHeadSize = ByteUtil.byteArrayToShort(bmsgHeadSizeArray);
            checkLength(msgByte, 2, messageHeadSize);
            byte[] bmsgHeadContextArray = new byte[messageHeadSize];
            System.arraycopy(msgByte, 2, bmsgHeadContextArray, 0, messageHeadSize);
            msgHeadContext = bmsgHeadContextArray;
            byte[] tmp = new byte[1];
            // 第一个字节
            System.arraycopy(msgHeadContext, 0, tmp, 0, 1);
            byte jmsRedeliverAndJmsType = tmp[0];
            // Masking with 0xF0 before the shift keeps the sign extension of a negative byte out
            // of the result; for example, 0x11 yields redelivered 1 and type 1.
            jmsRedeliveered = (byte) ((jmsRedeliverAndJmsType & 0xF0) >> 4);
            jmsType = (byte) (jmsRedeliverAndJmsType & 0xF);
            tmp = new byte[1];
            // 第二个字节
            System.arraycopy(msgHeadContext, 1, tmp, 0, 1);
            byte deliveryModeAndPriority = tmp[0];
            deliveryMode = (byte) ((deliveryModeAndPriority & 0xF0) >> 4);
            priority = (byte) (deliveryModeAndPriority & 0xF);
            // expiration 8个字节
            byte[] expirationBytes = new byte[8];
            System.arraycopy(msgHeadContext, 2, expirationBytes, 0, 8);
            expiration = ByteUtil.byteArrayToLong(expirationBytes);
            // timestamp 8个字节
            byte[] timeBytes = new byte[8];
            System.arraycopy(msgHeadContext, 10, timeBytes, 0, 8);
            timestamp = ByteUtil.byteArrayToLong(timeBytes);
            // 占1个字节的jms destination 大小
            tmp = new byte[1];
            System.arraycopy(msgHeadContext, 18, tmp, 0, 1);
            // & 0xFF reads the length byte as 0 to 255 rather than as a negative number.
            jmsDestinationSize = tmp[0] & 0xFF;
            // Checks against msgHeadContext, not msgByte, so each string must end within the
            // declared head length.
            checkLength(msgHeadContext, 19, jmsDestinationSize);
            byte[] bjmsDestinationtArray = new byte[jmsDestinationSize];
            System.arraycopy(msgHeadContext, 19, bjmsDestinationtArray, 0, jmsDestinationSize);
            jmsDestination = new String(bjmsDestinationtArray);
            // messageId
            tmp = new byte[1];
            System.arraycopy(msgHeadContext, 19 + jmsDestinationSize, tmp, 0, 1);
            messageIdSize = tmp[0] & 0xFF;
            checkLength(msgHeadContext, 20 + jmsDestinationSize, messageIdSize);
            byte[] bMessageIdArray = new byte[messageIdSize];
            System.arraycopy(msgHeadContext, 20 + jmsDestinationSize, bMessageIdArray, 0, messageIdSize);
            messageId = new String(bMessageIdArray);
            // jms correaltionId
            tmp = new byte[1];
            System.arraycopy(msgHeadContext, 20 + jmsDestinationSize + messageIdSize, tmp, 0, 1);
            jmsCorrelationIdSize = tmp[0] & 0xFF;
            checkLength(msgHeadContext, 21 + jmsDestinationSize + messageIdSize, jmsCorrelationIdSize);
            byte[] bJmsCorrelationArray = new byte[jmsCorrelationIdSize];
            System.arraycopy(msgHeadContext, 21 + jmsDestinationSize + messageIdSize, bJmsCorrelationArray, 0, jmsCorrelationIdSize);
            jmsCorrelationId = new String(bJmsCorrelationArray);
            // jms reply to
            tmp = new byte[1];
            System.arraycopy(msgHeadContext, 21 + jmsDestinationSize + messageIdSize + jmsCorrelationIdSize, tmp, 0, 1);
            jmsReplyToSize = tmp[0] & 0xFF;
            checkLength(msgHeadContext, 22 + jmsDestinationSize + messageIdSize + jmsCorrelationIdSize, jmsReplyToSize);
            byte[] bjmsReplyToArray = new byte[jmsReplyToSize];
            System.arraycopy(msgHeadContext, 22 + jmsDestinationSize + messageIdSize + jmsCorrelationIdSize, bjmsReplyToArray, 0, jmsReplyToSize);
            jmsReplyTo = new String(bjmsReplyToArray);
            // msg property
            byte[] bmsgPropertySizeArray = new byte[2];
            // The property section starts after the 2-byte head length and messageHeadSize bytes
            // of head.
            System.arraycopy(msgByte, 2 + messageHeadSize, bmsgPropertySizeArray, 0, 2);
            messagePropertySize = ByteUtil.byteArrayToShort(bmsgPropertySizeArray);
            checkLength(msgByte, 4 + messageHeadSize, messagePropertySize);
            // When the size is zero, msgProperty keeps whatever value it held before this call;
            // msgBody below behaves the same way.
            if (messagePropertySize > 0) {
                byte[] bmsgPropertytArray = new byte[messagePropertySize];
                System.arraycopy(msgByte, 4 + messageHeadSize, bmsgPropertytArray, 0, messagePropertySize);
                msgProperty = bmsgPropertytArray;
            }
            // msg body
            byte[] bmsgBodySizeArray = new byte[4];
            // The body length offset is 2 + head + 2 + property.
            System.arraycopy(msgByte, 4 + messageHeadSize + messagePropertySize, bmsgBodySizeArray, 0, 4);
            messageBodySize = ByteUtil.byteArrayToInt(bmsgBodySizeArray);
            checkLength(msgByte, 8 + messageHeadSize + messagePropertySize, messageBodySize);
            if (messageBodySize > 0) {
                byte[] bmsgBodytArray = new byte[messageBodySize];
                System.arraycopy(msgByte, 8 + messageHeadSize + messagePropertySize, bmsgBodytArray, 0, messageBodySize);
                msgBody = bmsgBodytArray;
            }
            // 客户端consumer id
            byte[] bconsumerIdArray = new byte[8];
            // The consumer id is the 8 bytes right after the body, and the acknowledge key is the
            // 16 bytes after those; no checkLength guards either read. For an array from
            // encodeMsgBytes, these 24 bytes fall inside the zeroed 48-byte tail.
            System.arraycopy(msgByte, 8 + messageHeadSize + messagePropertySize + messageBodySize, bconsumerIdArray, 0, 8);
            consumerId = new String(bconsumerIdArray);
            // acknowledge key;
            byte[] backnowledgeKeyArray = new byte[16];
            System.arraycopy(msgByte, 16 + messageHeadSize + messagePropertySize + messageBodySize, backnowledgeKeyArray, 0, 16);
            acknowledgeKey = new String(backnowledgeKeyArray);
        }
    }

    /**
     * Throws IllegalArgumentException unless offset and length are non-negative and offset +
     * length is at most src.length. Comparing with src.length - length avoids int overflow.
     * Example: with a 10-byte src, offset 8 and length 3, 8 > 7, so it throws.
     */
    private static void checkLength(byte[] src, int offset, int length) {
        if (length < 0 || offset < 0 || offset > src.length - length) {
            throw new IllegalArgumentException("Invalid length " + length + " at offset " + offset
                    + ", available bytes: " + src.length);
        }
    }

    public byte getJmsRedeliveered() {
        return jmsRedeliveered;
    }

    public void setJmsRedeliveered(byte jmsRedeliveered) {
        this.jmsRedeliveered = jmsRedeliveered;
    }

    public byte getJmsType() {
        return jmsType;
    }

    public void setJmsType(byte jmsType) {
        this.jmsType = jmsType;
    }

    public byte getDeliveryMode() {
        return deliveryMode;
    }

    public void setDeliveryMode(byte deliveryMode) {
        this.deliveryMode = deliveryMode;
    }

    public byte getPriority() {
        return priority;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getJmsDestination() {
        return jmsDestination;
    }

    public void setJmsDestination(String jmsDestination) {
        this.jmsDestination = jmsDestination;
    }

    public String getJmsCorrelationId() {
        return jmsCorrelationId;
    }

    public void setJmsCorrelationId(String jmsCorrelationId) {
        this.jmsCorrelationId = jmsCorrelationId;
    }

    public String getJmsReplyTo() {
        return jmsReplyTo;
    }

    public void setJmsReplyTo(String jmsReplyTo) {
        this.jmsReplyTo = jmsReplyTo;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Returns the internal array itself, so changes by the caller show through until the next
     * encode or decode replaces it.
     */
    public byte[] getMsgHeadContext() {
        return msgHeadContext;
    }

    /**
     * encodeMsgBytes rebuilds this array, so a value set here is replaced on the next encode.
     */
    public void setMsgHeadContext(byte[] msgHeadContext) {
        this.msgHeadContext = msgHeadContext;
    }

    public byte[] getMsgProperty() {
        return msgProperty;
    }

    public void setMsgProperty(byte[] msgProperty) {
        this.msgProperty = msgProperty;
    }

    public byte[] getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(byte[] msgBody) {
        this.msgBody = msgBody;
    }

    /**
     * The byte operands are promoted to int before |, so this prints 4.
     */
    public static void main(String[] args) {
        byte s = 0x0;
        byte m = 0x4;
        System.out.println(s | m);
    }

    public String getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(String consumerId) {
        this.consumerId = consumerId;
    }

    public String getAcknowledgeKey() {
        return acknowledgeKey;
    }

    public void setAcknowledgeKey(String acknowledgeKey) {
        this.acknowledgeKey = acknowledgeKey;
    }
}
