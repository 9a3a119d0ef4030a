/*
 * Static helpers that pack short, int and long values into byte arrays and back. Short and int use
 * little-endian order, lowest byte first, while the long pair uses big-endian order, highest byte
 * first, so arrays from one family do not decode with the other.
 */
package com.gk.zmq.jms;

public abstract class ByteUtil {
	/**
	 * 将short 转换为2位的字节
	 * @param s
	 * @return
	 */
	public static byte[] shortToByteArray(short s) {
        byte[] byteArray = new byte[2];
        // Example: s = 0x1234 gives {0x34, 0x12}.
        byteArray[0] = (byte) (s & 0xff);
        byteArray[1] = (byte) ((s & 0xff00) >> 8);
        return byteArray;
	}
    
	/**
	 * 将2字节的数组，转换为short
	 * @param byteArray
	 * @return
	 */
	public static short byteArrayToShort(byte[] byteArray) {
		short s;
        // Masking with 0xff keeps a negative low byte from setting the upper bits.
        s = (short) (byteArray[0] & 0xff);
        // The high byte is widened to int with sign extension before the shift; the 0xff00 mask
        // drops the extended bits, so {0x34, 0x12} rebuilds 0x1234.
        s |= (short) (byteArray[1] << 8 & 0xff00);
        return s;
    }
	
	/**
	 * 将int转换为4位的字节
	 * @param i
	 * @return
	 */
    public static byte[] intToByteArray(int i){
		byte[] byteArray = new byte[4]; 
		byteArray[0] = (byte) (i & 0xff);
		byteArray[1] = (byte) ((i & 0xff00) >> 8);
		byteArray[2] = (byte) ((i & 0xff0000) >> 16);
		// The cast keeps only the low eight bits, so the sign extension from the arithmetic shift
		// on a negative int never reaches the stored byte.
		byteArray[3] = (byte) ((i & 0xff000000) >> 24);
		return byteArray;
    }
    /**
     * 将4个字节的数组转换为int
     * @param byteArray
     * @return
     */
    public static int byteArrayToInt(byte[] byteArray){
    	int i;
    	i = byteArray[0] & 0xff;
    	i |= ((byteArray[1] << 8) & 0xff00);
    	i |= ((byteArray[2] << 16) & 0xff0000);
    	// Each byte is masked after shifting so its sign extension cannot overwrite bits set by
    	// the other bytes; e.g. {0x78, 0x56, 0x34, 0x12} gives 0x12345678.
    	i |= ((byteArray[3] << 24) & 0xff000000);
    	return i;
    }
    public static long byteArrayToLong(byte[] byteArray) {
	    // Reads eight bytes with the first as most significant; each is widened to long and masked
	    // with 0xffL before shifting.
	    return ((Byte.valueOf(byteArray[0]).longValue() & 0xffL) << 56)
	        | ((Byte.valueOf(byteArray[1]).longValue() & 0xffL) << 48)
	        | ((Byte.valueOf(byteArray[2]).longValue() & 0xffL) << 40)
	        | ((Byte.valueOf(byteArray[3]).longValue() & 0xffL) << 32)
	        | ((Byte.valueOf(byteArray[4]).longValue() & 0xffL) << 24)
	        | ((Byte.valueOf(byteArray[5]).longValue() & 0xffL) << 16)
	        | ((Byte.valueOf(byteArray[6]).longValue() & 0xffL) << 8) 
	        | (Byte.valueOf(byteArray[7]).longValue() & 0xffL);
	}
    public static byte[] longToByteArray(long value){
    	final int byteSize = 8;
        byte[] bytes = new byte[byteSize];
        for(int i = 0; i < byteSize; i ++){
           // The shift is (7 - i) * 8, so index 0 gets bits 56 to 63 and index 7 the lowest byte,
           // matching byteArrayToLong.
           bytes[i] = (byte) (value >> (8 - (i+1)) * 8);
        }
        return bytes;
    } 
}
