package com.gk.zmq.jms;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JMS message whose headers are kept in a JmsMessage
 * 
 */
public class HmqMessage implements Message {
	private final Logger log = LoggerFactory.getLogger(HmqMessage.class);
    
    protected boolean readOnlyBody;
    private byte[] bMessage = null;
    /**
     * Every JMS header read or written by this class lives in jmsMessage, and buildWrapMessage
     * serializes this object, so a header set here is what goes on the wire.
     */
    private JmsMessage jmsMessage = new JmsMessage();

    public HmqMessage() {
    }

    /**
     * The same array is kept in bMessage and handed to jmsMessage as the body, so both refer to
     * one byte array.
     */
    public HmqMessage(byte[] msgBytes) {
    	this.bMessage = msgBytes;
    	jmsMessage.setMsgBody(msgBytes);
    }

    /**
     * Acknowledge
     * @throws JMSException
     */
    public void acknowledge() throws JMSException {

    }

    /**
     * Clear body
     * @throws JMSException
     */
    public void clearBody() throws JMSException {
        this.bMessage = null;
        this.readOnlyBody = false;
    }

    /**
     * Clear properties
     * @throws JMSException
     */
    public void clearProperties() throws JMSException {
        throw new UnsupportedOperationException("Cannot be use this method,it will suppert in the next version");
    }

    /**
     * BooleanProperty
     * @param name
     * @return boolean
     * @throws JMSException
     */
    public boolean getBooleanProperty(String name) throws JMSException {
        return false;
    }

    /**
     * ByteProperty
     * @param name
     * @return byte
     * @throws JMSException
     */
    public byte getByteProperty(String name) throws JMSException {
        return 0;
    }

    /**
     * DoubleProperty
     * @param name
     * @return double
     * @throws JMSException
     */
    public double getDoubleProperty(String name) throws JMSException {
        return 0;
    }

    /**
     * FloatProperty
     * @param name
     * @return float
     * @throws JMSException
     */
    public float getFloatProperty(String name) throws JMSException {
        return 0;
    }

    /**
     * IntProperty
     * @param name
     * @return int
     * @throws JMSException
     */
    public int getIntProperty(String name) throws JMSException {
        return 0;
    }

    /**
     * JMSCorrelationID
     * @return String
     * @throws JMSException
     */
    public String getJMSCorrelationID() throws JMSException {
        return jmsMessage.getJmsCorrelationId();
    }

    /**
     * JMSCorrelationID
     * @return byte[]
     * @throws JMSException
     */
    public byte[] getJMSCorrelationIDAsBytes() throws JMSException {
        // A null correlation id comes back as null rather than as an empty array.
        return encodeString(jmsMessage.getJmsCorrelationId());
    }

    /**
     * Null in gives null out. UTF-8 is a charset every Java platform must support, so the catch
     * branch is not expected to run.
     */
    protected static String decodeString(byte[] data) throws JMSException {
    	try {
            if (data == null) {
                return null;
            }
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new JMSException("Invalid UTF-8 encoding: " + e.getMessage());
        }
    }

    /**
     * Inverse of decodeString, with the same null rule. For example, "é" becomes the two bytes
     * 0xC3 0xA9.
     */
    protected static byte[] encodeString(String data) throws JMSException {
    	try {
            if (data == null) {
                return null;
            }
            return data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new JMSException("Invalid UTF-8 encoding: " + e.getMessage());
        }
    }

    /**
     * JMSDeliveryMode
     * @return int
     * @throws JMSException
     */
    public int getJMSDeliveryMode() throws JMSException {
    	// The mode is stored as a byte. The JMS values 1 and 2 survive the narrowing in
    	// setJMSDeliveryMode and the widening here.
    	return (int)jmsMessage.getDeliveryMode();
    }

    /**
     * JMSDestination
     * @return Destination
     * @throws JMSException
     */
    public Destination getJMSDestination() throws JMSException {
    	// A new HmqDestination is built on every call, so the result is not the same instance that
    	// was passed to setJMSDestination.
    	return new HmqDestination(jmsMessage.getJmsDestination());
    }

    /**
     * JMSExpiration
     * @return long
     * @throws JMSException
     */
    public long getJMSExpiration() throws JMSException {
        return jmsMessage.getExpiration();
    }

    /**
     * JMSMessageID
     * @return String
     * @throws JMSException
     */
    public String getJMSMessageID() throws JMSException {
        return jmsMessage.getMessageId();
    }

    /**
     * JMSPriority
     * @return int
     * @throws JMSException
     */
    public int getJMSPriority() throws JMSException {
       return jmsMessage.getPriority();
    }

    /**
     * JMSRedelivered
     * @return boolean
     * @throws JMSException
     */
    public boolean getJMSRedelivered() throws JMSException {
    	// Stored as a byte by setJMSRedelivered. Only 1 reads as true, and any other value reads
    	// as false.
    	if(jmsMessage.getJmsRedeliveered() == 1){
    		return true;
    	}
    	return false;
    }

    /**
     * JMSReplyTo
     * @return Destination
     * @throws JMSException
     */
    public Destination getJMSReplyTo() throws JMSException {
    	// A missing reply-to is returned as null instead of being wrapped in a destination.
    	String replyTo = jmsMessage.getJmsReplyTo();
    	if (replyTo == null) {
    		return null;
    	}
    	return new HmqDestination(replyTo);
    }

    /**
     * JMSTimestamp
     * @return long
     * @throws JMSException
     */
    public long getJMSTimestamp() throws JMSException {
    	return jmsMessage.getTimestamp();
    }

    /**
     * JMSType
     * @return String
     * @throws JMSException
     */
    public String getJMSType() throws JMSException {
        // The type is held as a byte and rendered as its decimal text, so 1 becomes "1". This is
        // the form setJMSType parses back.
        return String.valueOf(jmsMessage.getJmsType());
    }

    /**
     * LongProperty
     * @param name
     * @return long
     * @throws JMSException
     */
    public long getLongProperty(String name) throws JMSException {
        return 0;
    }

    /**
     * ObjectProperty
     * @param name
     * @return Object
     * @throws JMSException
     */
    public Object getObjectProperty(String name) throws JMSException {
        return null;
    }

    /**
     * PropertyNames
     * @return Enumeration
     * @throws JMSException
     */
    public Enumeration<String> getPropertyNames() throws JMSException {
        return null;
    }

    /**
     * ShortProperty
     * @param name
     * @return short
     * @throws JMSException
     */
    public short getShortProperty(String name) throws JMSException {
        return 0;
    }

    /**
     * StringProperty
     * @param name
     * @return String
     * @throws JMSException
     */
    public String getStringProperty(String name) throws JMSException {
        return null;
    }

    /**
     * PropertyExists
     * @param name
     * @return boolean
     * @throws JMSException
     */
    public boolean propertyExists(String name) throws JMSException {
        return false;
    }

    /**
     * BooleanProperty
     * @param name, value
     * @return void
     * @throws JMSException
     */
    public void setBooleanProperty(String name, boolean value) throws JMSException {
    }

    /**
     * ByteProperty
     * @param name, value
     * @return void
     * @throws JMSException
     */
    public void setByteProperty(String name, byte value) throws JMSException {
    }

    /**
     * DoubleProperty
     * @param name, value
     * @return void
     * @throws JMSException
     */
    public void setDoubleProperty(String name, double value) throws JMSException {
    }

    /**
     * FloatProperty
     * @param name, value
     * @return void
     * @throws JMSException
     */
    public void setFloatProperty(String name, float value) throws JMSException {
    }

    /**
     * IntProperty
     * @param name, value
     * @return void
     * @throws JMSException
     */
    public void setIntProperty(String name, int value) throws JMSException {
    }

    /**
     * JMSCorrelationID
     * @param correlationId
     * @return void
     * @throws JMSException
     */
    public void setJMSCorrelationID(String correlationId) throws JMSException {
        jmsMessage.setJmsCorrelationId(correlationId);
    }

    /**
     * JMSCorrelationIDAsBytes
     * @param correlationId
     * @return void
     * @throws JMSException
     */
    public void setJMSCorrelationIDAsBytes(byte[] correlationId) throws JMSException {
        jmsMessage.setJmsCorrelationId(decodeString(correlationId));
    }

    /**
     * JMSDeliveryMode
     * @param deliveryMode
     * @return void
     * @throws JMSException
     */
    public void setJMSDeliveryMode(int deliveryMode) throws JMSException {
    	// Only the low 8 bits are kept. The JMS delivery modes 1 and 2 fit.
    	jmsMessage.setDeliveryMode((byte)deliveryMode);
    }

    /**
     * JMSDestination
     * @param jmsDestination
     * @return void
     * @throws JMSException
     */
    public void setJMSDestination(Destination jmsDestination) throws JMSException {
    	// Only an HmqDestination is accepted. Any other Destination fails the cast with
    	// ClassCastException, and null fails on getName.
    	jmsMessage.setJmsDestination(((HmqDestination)jmsDestination).getName());
    }

    /**
     * JMSExpiration
     * @param expiration
     * @return void
     * @throws JMSException
     */
    public void setJMSExpiration(long expiration) throws JMSException {
        jmsMessage.setExpiration(expiration);
    }

    /**
     * JMSMessageID
     * @param messageId
     * @return void
     * @throws JMSException
     */
    public void setJMSMessageID(String messageId) throws JMSException {
        jmsMessage.setMessageId(messageId);
    }

    /**
     * JMSPriority
     * @param priority
     * @return void
     * @throws JMSException
     */
    public void setJMSPriority(int priority) throws JMSException {
        // Narrowed to a byte. The JMS priority range 0 to 9 fits unchanged.
        jmsMessage.setPriority((byte)priority);
    }

    /**
     * JMSRedelivered
     * @param isRedeliveered
     * @return void
     * @throws JMSException
     */
    public void setJMSRedelivered(boolean isRedeliveered) throws JMSException {
    	// Encoded as 1 or 0, the values getJMSRedelivered compares against.
    	jmsMessage.setJmsRedeliveered((isRedeliveered) ? (byte)1 : (byte)0);
    }

    /**
     * JMSReplyTo
     * @param destination
     * @return void
     * @throws JMSException
     */
    public void setJMSReplyTo(Destination destination) throws JMSException {
        
    	// Same cast rule as setJMSDestination. Unlike getJMSReplyTo, a null destination is not
    	// mapped to null here.
    	jmsMessage.setJmsReplyTo(((HmqDestination)destination).getName());
    }

    /**
     * JMSTimestamp
     * @param timestamp
     * @return void
     * @throws JMSException
     */
    public void setJMSTimestamp(long timestamp) throws JMSException {
    	jmsMessage.setTimestamp(timestamp);
    }

    /**
     * JMSType
     * @param jmsType
     * @return void
     * @throws JMSException
     */
    public void setJMSType(String jmsType) throws JMSException {
    	// The text must be a decimal number in -128..127. For example, "300" or "text" throws
    	// NumberFormatException, which is unchecked rather than a JMSException.
    	jmsMessage.setJmsType(Byte.parseByte(jmsType));
    }

    /**
     * LongProperty
     * @param name, value
     * @return void
     * @throws JMSException
     */
    public void setLongProperty(String name, long value) throws JMSException {
    	
    }

    /**
     * ObjectProperty
     * @param name, value
     * @return void
     * @throws JMSException
     */
    public void setObjectProperty(String name, Object value) throws JMSException {
    	
    }

    /**
     * ShortProperty
     * @param name, value
     * @return void
     * @throws JMSException
     */
    public void setShortProperty(String name, short value) throws JMSException {
    }

    /**
     * StringProperty
     * @param name, value
     * @return void
     * @throws JMSException
     */
    public void setStringProperty(String name, String value) throws JMSException {
    	
    }

	public byte[] getbMessage() {
		return bMessage;
	}

	/**
	 * Updates both the field and the body inside jmsMessage. Assigning bMessage alone would leave
	 * the serialized body stale.
	 */
	public void setbMessage(byte[] bMessage) {
		this.bMessage = bMessage;
		jmsMessage.setMsgBody(bMessage);
	}
	
	/**
	 * Order matters: the command is filled and converted to its body before it is placed in the
	 * wrap, and the wrap is converted last, so each layer serializes a finished inner layer. Any
	 * exception is logged and null is returned.
	 */
	public WrapMessage buildWrapMessage(){
		try{
			WrapMessage wrapMessage = new WrapMessage();
			wrapMessage.setWrapType((byte)1);
			CommandMessage commandMessage = new CommandMessage();
			commandMessage.setCommandType((byte)1);
			commandMessage.setJmsMessage(jmsMessage);
			commandMessage.convertJmsMessageToBody();
			wrapMessage.setCommandMessage(commandMessage);
			wrapMessage.convertCommmandMessageToBody();
			return wrapMessage;
		}
		catch(Exception e){
			log.error("buildWrapMessage error:", e);
		}
		return null;
	}
}
