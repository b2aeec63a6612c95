/*
 * Checks byte-array and number conversions and bit helpers. By default the first byte is the least
 * significant (little-endian), and a true flag selects big-endian.
 */
package hu.lorrevan.common.base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ByteUtilsTest {

	/**
	 * 0x85 and 0xF8 have their top bit set, which checks that bytes are read unsigned instead of
	 * sign-extended.
	 */
	private static final byte[] BYTES = { 0x01, 0x02, 0x03, 0x04, (byte) 0x85, 0x06, 0x07, (byte) 0xF8 };

	@Test
	void bytesAndNumbersConvertInBothByteOrders() {
		// Little-endian, bytes 01 02 03 04 give 0x04030201; with true they give 0x01020304.
		assertEquals(0x04030201, ByteUtils.unsigned4BytesToInt(BYTES));
		assertEquals(0x01020304, ByteUtils.unsigned4BytesToInt(BYTES, true));
		// The int argument is a start offset: from index 3 the bytes 04 85 06 07 give 0x07068504.
		assertEquals(0x07068504, ByteUtils.unsigned4BytesToInt(BYTES, 3));
		// Four 0xFF bytes set all 32 bits, which reads as −1.
		assertEquals(-1, ByteUtils.unsigned4BytesToInt(new byte[] { -1, -1, -1, -1 }));
		assertEquals(0x01020304850607F8L, ByteUtils.unsigned8BytesToLong(BYTES, 0, true));
		assertEquals(0xF807068504030201L, ByteUtils.unsigned8BytesToLong(BYTES, 0, false));
		assertEquals(0x0102, ByteUtils.unsignedBytesToInt(new byte[] { 1, 2 }, true));
		assertEquals(0x0201, ByteUtils.unsignedBytesToInt(new byte[] { 1, 2 }, false));
		// An empty array converts to 0.
		assertEquals(0, ByteUtils.unsignedBytesToInt(new byte[0], true));
		assertArrayEquals(new byte[] { 4, 3, 2, 1 }, ByteUtils.intTo4Bytes(0x01020304));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, ByteUtils.intTo4Bytes(0x01020304, true));
		assertArrayEquals(new byte[] { 2, 1 }, ByteUtils.shortTo2Bytes((short) 0x0102));
		// {01, FF} reads as 0xFF01 little-endian and 0x01FF big-endian. The two-byte overload
		// takes the high byte first, so (−1, 1) also gives 0xFF01.
		assertEquals(0xFF01, ByteUtils.unsigned2BytesToInt(new byte[] { 1, -1 }));
		assertEquals(0x01FF, ByteUtils.unsigned2BytesToInt(new byte[] { 1, -1 }, true));
		assertEquals(0xFF01, ByteUtils.unsigned2BytesToInt((byte) -1, (byte) 1));
		assertArrayEquals(new byte[] { 1, 2, 3 }, ByteUtils.appendArrays(new byte[] { 1 }, new byte[] { 2, 3 }));
	}

	@Test
	void bitsAreSetClearedAndPrinted() {
		assertEquals((byte) 0xF0, ByteUtils.complementByte((byte) 0x0F));
		assertEquals("10000101", ByteUtils.byteToBitString((byte) 0x85));
		long bit40 = ByteUtils.setBit(0, 40);
		assertEquals(1L << 40, bit40);
		assertTrue(ByteUtils.isBitSet(bit40, 40));
		assertTrue(ByteUtils.isBitCleared(ByteUtils.clearBit(bit40, 40), 40));
		// 0x0F and 0xF0 share no bits, so the masked test is false.
		assertFalse(ByteUtils.maskedValue((byte) 0x0F, 0xF0));
		// The arguments fill the bytes from lowest to highest: 0x01 lands in byte 0 and 0xFE in
		// byte 3, which unpacks as 254, not −2.
		int packed = ByteUtils.pack4BytesIntoInt(0x01, 0x02, 0x03, 0xFE);
		assertEquals(0xFE030201, packed);
		assertEquals(0xFE, ByteUtils.unpackUnsignedByteFromInt(packed, 3));
		assertEquals(0x02, ByteUtils.unpackUnsignedByteFromInt(packed, 1));
	}
}
