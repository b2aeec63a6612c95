/*
 * Converts between ints, shorts, longs and byte arrays in either byte order, and offers small bit
 * helpers. Overloads without a flag use little endian, and overloads without an offset start at 0;
 * both delegate to the full-argument versions. Readers build a value by shifting each unsigned
 * byte into place. Writers reverse the bytes for little endian and then let Guava produce a
 * big-endian array. No method checks array length, so too few bytes after the offset end in
 * ArrayIndexOutOfBoundsException.
 */
package hu.lorrevan.common.base;

import com.google.common.primitives.Bytes;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Shorts;

public final class ByteUtils {

    private ByteUtils() {
    }

    /** little endian */
    public static int unsigned4BytesToInt(byte[] buf) {
        return unsigned4BytesToInt(buf, 0, false);
    }
    
    public static int unsigned4BytesToInt(byte[] buf, boolean bigEndian) {
        return unsigned4BytesToInt(buf, 0, bigEndian);
    }
    
    /** little endian */
    public static int unsigned4BytesToInt(byte[] buf, int offset) {
        return unsigned4BytesToInt(buf, offset, false);
    }
    

    /**
     * Reads four bytes starting at offset. Example: bytes 01 02 03 04 give 0x01020304 big endian
     * and 0x04030201 little endian. A most significant byte of 0x80 or more gives a negative int,
     * since all 32 bits are filled.
     */
    public static int unsigned4BytesToInt(byte[] buf, int offset, boolean bigEndian) {
        int i = 0;

        if (bigEndian) {
            int pos = offset; // msb
            i += Byte.toUnsignedInt(buf[pos++]) << 24;
            i += Byte.toUnsignedInt(buf[pos++]) << 16;
            i += Byte.toUnsignedInt(buf[pos++]) << 8;
            i += Byte.toUnsignedInt(buf[pos++]) << 0; // lsb
        } else {
            // Little endian starts at the fourth byte, which holds the most significant one, and
            // walks back to offset.
            int pos = offset + 3; // msb
            i += Byte.toUnsignedInt(buf[pos--]) << 24;
            i += Byte.toUnsignedInt(buf[pos--]) << 16;
            i += Byte.toUnsignedInt(buf[pos--]) << 8;
            i += Byte.toUnsignedInt(buf[pos--]) << 0; // lsb
        }

        return i;
    }

    /**
     * Same scheme as the four-byte reader over eight bytes; the result is negative when the most
     * significant byte is 0x80 or more.
     */
    public static long unsigned8BytesToLong(byte[] buf, int offset, boolean bigEndian) {
        long l = 0;

        if (bigEndian) {
            int pos = offset; // msb
            l += Byte.toUnsignedLong(buf[pos++]) << 56;
            l += Byte.toUnsignedLong(buf[pos++]) << 48;
            l += Byte.toUnsignedLong(buf[pos++]) << 40;
            l += Byte.toUnsignedLong(buf[pos++]) << 32;
            l += Byte.toUnsignedLong(buf[pos++]) << 24;
            l += Byte.toUnsignedLong(buf[pos++]) << 16;
            l += Byte.toUnsignedLong(buf[pos++]) << 8;
            l += Byte.toUnsignedLong(buf[pos++]) << 0; // lsb
        } else {
            int pos = offset + 7; // msb
            l += Byte.toUnsignedLong(buf[pos--]) << 56;
            l += Byte.toUnsignedLong(buf[pos--]) << 48;
            l += Byte.toUnsignedLong(buf[pos--]) << 40;
            l += Byte.toUnsignedLong(buf[pos--]) << 32;
            l += Byte.toUnsignedLong(buf[pos--]) << 24;
            l += Byte.toUnsignedLong(buf[pos--]) << 16;
            l += Byte.toUnsignedLong(buf[pos--]) << 8;
            l += Byte.toUnsignedLong(buf[pos--]) << 0; // lsb
        }

        return l;
    }
    
    /**
     * Takes any length: each step shifts the accumulator left one byte, so past four bytes only
     * the last four processed survive, and an empty array gives 0. Example: big endian {0x12,
     * 0x34} gives 0x1234.
     */
    public static int unsignedBytesToInt(byte[] buf, boolean bigEndian) {
        int returnValue = 0;

        if (bigEndian) {
            for (int i = 0; i < buf.length; i++) {
                returnValue = returnValue << 8;
                returnValue += Byte.toUnsignedInt(buf[i]);
            }
        } else {
            for (int i = buf.length-1; i >= 0; i--) {
                returnValue = returnValue << 8;
                returnValue += Byte.toUnsignedInt(buf[i]);
            }
        }

        return returnValue;
    }

    /** little endian */
    public static byte[] intTo4Bytes(int integer) {
        return intTo4Bytes(integer, false);
    }
    
    public static byte[] intTo4Bytes(int integer, boolean bigEndian) {
        if (!bigEndian) {
            // Reversing first makes Ints.toByteArray, which always writes big endian, emit the low
            // byte first.
            integer = Integer.reverseBytes(integer);
        }
        return Ints.toByteArray(integer); // big-endian
    }
    

    /** little endian */
    public static byte[] shortTo2Bytes(short shortValue) {
        return shortTo2Bytes(shortValue, false);
    }
    
    public static byte[] shortTo2Bytes(short shortValue, boolean bigEndian) {
        if (!bigEndian) {
            shortValue = Short.reverseBytes(shortValue);
        }
        return Shorts.toByteArray(shortValue); // big-endian
    }
    

    /** little endian */
    public static int unsigned2BytesToInt(byte buf[]) {
        int i = 0;

        // Fixed little endian: buf[1] is the high byte and buf[0] the low, giving 0..65535.
        int pos = 1; // msb
        i += Byte.toUnsignedInt(buf[pos--]) << 8;
        i += Byte.toUnsignedInt(buf[pos--]) << 0; // lsb

        return i;
    }

    public static int unsigned2BytesToInt(byte buf[], boolean bigEndian) {
        int i = 0;

        if (bigEndian) {
            int pos = 0; // msb
            i += Byte.toUnsignedInt(buf[pos++]) << 8;
            i += Byte.toUnsignedInt(buf[pos++]) << 0; // lsb
        } else {
            int pos = 1; // msb
            i += Byte.toUnsignedInt(buf[pos--]) << 8;
            i += Byte.toUnsignedInt(buf[pos--]) << 0; // lsb
        }

        return i;
    }

    public static int unsigned2BytesToInt(byte upper, byte lower) {
        return Byte.toUnsignedInt(upper) << 8 | Byte.toUnsignedInt(lower);
    }

    public static byte complementByte(byte b) {
        // Flips all eight bits, e.g. 0x0F becomes 0xF0.
        return (byte) ((b & 0xff) ^ 0xff);
    }

    public static byte[] appendArrays(byte[] a, byte[] b) {
        return Bytes.concat(a, b);
    }

    public static boolean maskedValue(byte b, int mask) {
        return (b & mask) != 0;
    }

    public static String byteToBitString(byte b) {
        String ret = maskedValue(b, 0x80) ? "1" : "0";

        ret = ret + (maskedValue(b, 0x40) ? "1" : "0");
        ret = ret + (maskedValue(b, 0x20) ? "1" : "0");
        ret = ret + (maskedValue(b, 0x10) ? "1" : "0");
        ret = ret + (maskedValue(b, 0x08) ? "1" : "0");
        ret = ret + (maskedValue(b, 0x04) ? "1" : "0");
        ret = ret + (maskedValue(b, 0x02) ? "1" : "0");
        ret = ret + (maskedValue(b, 0x01) ? "1" : "0");

        return ret;
    }

    public static long setBit(long l, int bitIndex) {
        // Java masks a long shift distance to its low six bits, so bitIndex 64 acts as 0 and
        // negative indices wrap around.
        return l | (1L << bitIndex);
    }

    public static long clearBit(long l, int bitIndex) {
        return l & (~(1L << bitIndex));
    }

    public static boolean isBitSet(long l, int bitIndex) {
        return (l & (1L << bitIndex)) != 0;
    }

    public static boolean isBitCleared(long l, int bitIndex) {
        return !isBitSet(l, bitIndex);
    }

    public static int pack4BytesIntoInt(int b0, int b1, int b2, int b3) {
        // b0 becomes the lowest byte. The arguments are ORed in without masking, so each must lie
        // in 0..255 to keep the bytes apart. Example: (0x11, 0x22, 0x33, 0x44) gives 0x44332211,
        // and unpackUnsignedByteFromInt of that with pos 1 gives 0x22.
        return b3 << 24 | b2 << 16 | b1 << 8 | b0;
    }

    public static int unpackUnsignedByteFromInt(int i, int pos) {
        // pos 0 is the lowest byte; the mask drops the sign bits that the arithmetic shift brings
        // in.
        return (i >> (pos * 8)) & 0xff;
    }
}
