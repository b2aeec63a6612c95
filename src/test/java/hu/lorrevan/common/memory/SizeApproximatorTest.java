/*
 * Checks SizeApproximator's memory estimates and UnsafeUtils' conversions between primitive arrays
 * and bytes. Expected sizes are rebuilt from the header offsets and index scale that UnsafeUtils
 * reads from the running JVM, then padded by pad to a multiple of eight, so the assertions do not
 * depend on one memory layout.
 */
package hu.lorrevan.common.memory;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.collect.ImmutableList;

import hu.lorrevan.sysinfo.SystemInfo;
import hu.lorrevan.utils.unsafe.UnsafeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SizeApproximatorTest {

	/**
	 * Only its shallow size is checked, for eight-byte alignment.
	 */
	static class TwoLongs {
		long first;
		long second;
	}

	@Test
	void sizesArePaddedToEightBytesAndAddUpDeeply() {
		// For example, with a base offset of 16, three four-byte ints give 16 + 12 = 28, which
		// pads to 32.
		assertEquals(pad(UnsafeUtils.ARRAY_INT_BASE_OFFSET + 3 * 4), SizeApproximator.sizeOf(new int[3]));
		assertEquals(pad(UnsafeUtils.ARRAY_BYTE_BASE_OFFSET + 9), SizeApproximator.shallowSizeOf(new byte[9]));
		assertEquals(pad(UnsafeUtils.ARRAY_OBJECT_BASE_OFFSET + 2L * UnsafeUtils.ARRAY_OBJECT_INDEX_SCALE),
				SizeApproximator.shallowSizeOf(new Object[2]));
		assertEquals(0, SizeApproximator.sizeOf((long[]) null));
		assertEquals(0, SizeApproximator.shallowSizeOf((Object[]) null));
		assertEquals(0, SizeApproximator.sizeOf((String) null));
		long abc = SizeApproximator.sizeOf("abc");
		// A String is expected to cost its own shallow size plus an array of three two-byte chars,
		// padded.
		assertEquals(SizeApproximator.shallowSizeOf(String.class) + pad(UnsafeUtils.ARRAY_CHAR_BASE_OFFSET + 6), abc);
		// Several arguments are summed, so two three-letter strings cost twice one.
		assertEquals(2 * abc, SizeApproximator.sizeOf("abc", "def"));
		assertEquals(SizeApproximator.shallowSizeOf(new Object[2]) + 2 * abc, SizeApproximator.sizeOf(new String[] { "abc", "xyz" }));
		assertEquals(0, SizeApproximator.shallowSizeOf(TwoLongs.class) % 8);

		SizeApproximable hundred = () -> 100;
		// SizeApproximable objects report their own size and null arguments add nothing, so three
		// hundreds give 300.
		assertEquals(300, SizeApproximator.sizeOf(hundred, hundred, null, hundred));
		// An ImmutableList of two is expected to add 24 bytes plus one pointer per element on top
		// of its elements' 200.
		assertEquals(200 + 24 + 2 * SystemInfo.POINTER_SIZE, SizeApproximator.sizeOf(ImmutableList.of(hundred, hundred)));
		long arrayListOverhead = SizeApproximator.sizeOf(new ArrayList<>(List.of(hundred))) - 100;
		// ArrayList and Arrays.asList are expected to add the same overhead beyond their single
		// element.
		assertEquals(arrayListOverhead, SizeApproximator.sizeOf(Arrays.asList(hundred)) - 100);
		// A List.of list is counted as its element alone, with no overhead.
		assertEquals(100, SizeApproximator.sizeOf(List.of(hundred)));
	}

	@Test
	void primitiveArraysRoundTripThroughBytes() {
		int[] ints = { 1, -2, 300 };
		byte[] bytes = UnsafeUtils.primitiveArrayToByteArray(ints);
		// Three ints of four bytes each give 12 bytes.
		assertEquals(12, bytes.length);
		int[] back = new int[3];
		UnsafeUtils.byteArrayToPrimitiveArray(bytes, back);
		assertArrayEquals(ints, back);
		double[] doubles = new double[1];
		UnsafeUtils.byteArrayToPrimitiveArray(UnsafeUtils.primitiveArrayToByteArray(new double[] { 2.5 }), doubles);
		assertEquals(2.5, doubles[0]);
		byte[] same = { 1 };
		// A byte array is returned as the same object, not converted.
		assertSame(same, UnsafeUtils.primitiveArrayToByteArray(same));
		// An array of a non-primitive type is rejected.
		assertThrows(IllegalArgumentException.class, () -> UnsafeUtils.primitiveArrayToByteArray(new String[0]));
		assertEquals(12, UnsafeUtils.netSizeOf(Object.class));
	}

	private static long pad(long size) {
		// Rounds up to a multiple of eight: 28 gives 35 / 8 = 4, then 32, while an exact multiple
		// such as 24 stays 24.
		return (size + 7) / 8 * 8;
	}
}
