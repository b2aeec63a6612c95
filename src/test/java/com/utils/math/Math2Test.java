/*
 * Checks Math2's numeric helpers. Int and long addition and subtraction saturate at the bounds
 * instead of wrapping. Rounding goes to multiples, and double-to-integer rounding throws on NaN or
 * out-of-range input. Two ints are packed into one long and unpacked again, and a few bit and sign
 * tests are covered.
 */
package com.utils.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class Math2Test {

	@Test
	void saturatingArithmeticStopsAtTheBounds() {
		assertEquals(Long.MAX_VALUE, Math2.boundedAdd(Long.MAX_VALUE - 1, 5));
		// −1 + MIN_VALUE would wrap around to MAX_VALUE, so the result saturates to MIN_VALUE.
		assertEquals(Long.MIN_VALUE, Math2.boundedAdd(-1L, Long.MIN_VALUE));
		assertEquals(Long.MIN_VALUE, Math2.boundedSubtract(Long.MIN_VALUE + 5, 10));
		// −1 − MIN_VALUE is exactly 2^63 − 1, that is MAX_VALUE, without any clamping.
		assertEquals(Long.MAX_VALUE, Math2.boundedSubtract(-1L, Long.MIN_VALUE));
		assertEquals(Long.MAX_VALUE, Math2.boundedAddProbablyDoesNotOverflow(Long.MAX_VALUE, 1));
		assertEquals(Long.MIN_VALUE, Math2.boundedSubtractProbablyDoesNotOverflow(Long.MIN_VALUE, 1));
		assertEquals(-3, Math2.boundedAddProbablyDoesNotOverflow(-1, -2));
		assertTrue(Math2.boundedAddDoesOverflow(Long.MAX_VALUE, 1));
		// MAX_VALUE + (−1) fits, so no overflow is reported.
		assertFalse(Math2.boundedAddDoesOverflow(Long.MAX_VALUE, -1));
		assertEquals(Integer.MAX_VALUE, Math2.boundedAdd(Integer.MAX_VALUE, 1));
		assertEquals(Integer.MAX_VALUE, Math2.boundedSubtract(0, Integer.MIN_VALUE));
		assertEquals(Integer.MIN_VALUE, Math2.boundedAdd(-2, Integer.MIN_VALUE));
		assertTrue(Math2.addOverflows(Integer.MAX_VALUE, 1));
		assertEquals(7, Math2.clamp(7, 0, 10));
		// NaN is clamped to the lower bound, 0.0.
		assertEquals(0.0, Math2.clamp(Double.NaN, 0.0, 1.0));
	}

	@Test
	void roundingGoesToMultiplesAndRejectsOverflow() {
		// roundDown moves toward negative infinity (−11 → −15), and roundUp toward positive
		// infinity (−11 → −10). Exact multiples stay put.
		assertEquals(-15, Math2.roundDown(-11, 5));
		assertEquals(-10, Math2.roundDown(-10, 5));
		assertEquals(10, Math2.roundDown(11, 5));
		assertEquals(15, Math2.roundUp(11, 5));
		assertEquals(-10, Math2.roundUp(-11, 5));
		assertEquals(-15L, Math2.roundDown(-11L, 5L));
		// MIN_VALUE is −2·2^62, so rounding MIN_VALUE + 1 down to a multiple of 2^62 lands exactly
		// on it.
		assertEquals(Long.MIN_VALUE, Math2.roundDownBounded(Long.MIN_VALUE + 1, 1L << 62));
		// The next multiple of 2 above Integer.MAX_VALUE lies outside the int range, so roundUp
		// throws.
		assertThrows(ArithmeticException.class, () -> Math2.roundUp(Integer.MAX_VALUE, 2));
		// A zero divisor is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> Math2.roundDownBounded(5, 0));

		// Ties go to the even neighbour: 2.5 → 2 and 3.5 → 4.
		assertEquals(2, Math2.roundSafeInt(2.5));
		assertEquals(4L, Math2.roundSafeLong(3.5));
		assertThrows(ArithmeticException.class, () -> Math2.roundSafeInt(Double.NaN));
		// Integer.MAX_VALUE + 1.0 is out of int range. For longs, −2^63 equals MIN_VALUE and is
		// accepted, but 2^63 is one past MAX_VALUE.
		assertThrows(ArithmeticException.class, () -> Math2.roundSafeInt(Integer.MAX_VALUE + 1.0));
		assertEquals(Long.MIN_VALUE, Math2.roundSafeLong(-Math.pow(2, 63)));
		assertThrows(ArithmeticException.class, () -> Math2.roundSafeLong(Math.pow(2, 63)));
	}

	@Test
	void bitsAndPackedIntsRoundTrip() {
		// The first argument fills the high 32 bits and the second the low 32 bits, so (1, −1)
		// gives 0x1_FFFFFFFF.
		long packed = Math2.packIntsIntoLong(1, -1);
		assertEquals(0x1_FFFFFFFFL, packed);
		assertEquals(1, Math2.getHiIntPart(packed));
		assertEquals(-1, Math2.getLoIntPart(packed));
		// The high part keeps its sign when unpacked, even though the low part is non-negative.
		assertEquals(-1, Math2.getHiIntPart(Math2.packIntsIntoLong(-1, 7)));
		// 2^32 − 1 maps to the int −1, and a negative long throws.
		assertEquals(-1, Math2.toUnsignedInt(4294967295L));
		assertThrows(RuntimeException.class, () -> Math2.toUnsignedInt(-1));
		// 2^31 does not fit a signed int.
		assertThrows(RuntimeException.class, () -> Math2.toSignedInt(1L << 31));
		assertTrue(Math2.hasExactlyOneActiveBit(8));
		// Integer.MIN_VALUE, whose only set bit is the sign bit, is reported as false.
		assertFalse(Math2.hasExactlyOneActiveBit(Integer.MIN_VALUE));
		assertTrue(Math2.isOdd(-3));
		assertTrue(Math2.isEven(-4L));
		// −0.0 has signum 0.
		assertEquals(0, Math2.signum(-0.0));
		assertEquals(5.0, Math2.hypot(3, 4));
	}
}
