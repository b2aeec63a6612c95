/*
 * Checks precondition helpers that return the checked value on success. On failure they throw an
 * exception whose message is built from the given name. Also checks OptionalUtils helpers that
 * treat an empty optional as absent in min, max, merge and the presence tests.
 */
package hu.lorrevan.common.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.OptionalLong;

import org.junit.jupiter.api.Test;

class ChecksAndOptionalsTest {

	@Test
	void checksReturnTheirInputOrThrowTheRightException() {
		assertEquals("x", Preconditions2.checkNotBlank("x", "msg"));
		// A whitespace-only string counts as blank.
		assertThrows(IllegalArgumentException.class, () -> Preconditions2.checkNotBlank(" ", "msg"));
		// The default message is the given name followed by " cannot be blank"; the null check
		// words it the same way.
		assertEquals("port cannot be blank",
				assertThrows(IllegalArgumentException.class, () -> Preconditions2.checkNotBlankWithDefaultMessage("", "port")).getMessage());
		// Valid ports run from 1 to 65535; 0 is rejected.
		assertEquals(65535, Preconditions2.checkPort(65535));
		assertThrows(IllegalArgumentException.class, () -> Preconditions2.checkPort(0));
		assertEquals("a cannot be null",
				assertThrows(NullPointerException.class, () -> Preconditions2.checkNotNullWithDefaultMessage(null, "a")).getMessage());
		// A null returned or unset value fails with IllegalStateException rather than
		// NullPointerException.
		assertThrows(IllegalStateException.class, () -> Preconditions2.checkNotNullReturned(null, "r"));
		assertThrows(IllegalStateException.class, () -> Preconditions2.checkSetWithDefaultMessage(null, "r"));
		assertEquals("s", Preconditions2.checkTypeWithDefaultMessage("s", String.class));
		// null fails the type check with ClassCastException.
		assertThrows(ClassCastException.class, () -> Preconditions2.checkTypeWithDefaultMessage(null, String.class));
		// NaN passes the not-negative check and is returned unchanged, while −1 fails.
		assertTrue(Double.isNaN(Preconditions2.checkNotNegativeWithDefaultMessage(Double.NaN, "d")));
		assertThrows(IllegalArgumentException.class, () -> Preconditions2.checkNotNegativeWithDefaultMessage(-1, "d"));
		// A blank name is itself rejected, even though the value is not null.
		assertThrows(IllegalArgumentException.class, () -> Preconditions2.checkNotNullWithDefaultMessageNonReturned("x", " "));
	}

	@Test
	void anEmptyOperandIsSkippedInMinMaxAndMerge() {
		OptionalLong empty = OptionalLong.empty();
		// Empty operands are skipped, so min of empty and 3 is 3; only when every operand is empty
		// is the result empty.
		assertEquals(OptionalLong.of(3), OptionalUtils.min(empty, OptionalLong.of(3)));
		assertEquals(OptionalLong.of(2), OptionalUtils.min(OptionalLong.of(5), empty, OptionalLong.of(2)));
		assertEquals(empty, OptionalUtils.min(empty, empty, empty));
		assertEquals(OptionalLong.of(5), OptionalUtils.max(OptionalLong.of(5), OptionalLong.of(2)));
		// With a plain long second operand the result is a plain long: an empty first operand
		// yields 4.
		assertEquals(4, OptionalUtils.min(empty, 4));
		assertEquals(6, OptionalUtils.max(OptionalLong.of(6), 4));
		assertEquals(empty, OptionalUtils.add(empty, 1));
		// add wraps: MAX_VALUE + 1 gives MIN_VALUE, and an empty input stays empty.
		assertEquals(OptionalLong.of(Long.MIN_VALUE), OptionalUtils.add(OptionalLong.of(Long.MAX_VALUE), 1));
		assertEquals(OptionalInt.empty(), OptionalUtils.ofNullable((Integer) null));
		assertEquals(Optional.of(5), OptionalUtils.merge(Optional.of(2), Optional.of(3), Integer::sum));
		// merge with one empty side returns the other side as it is. nullableMerge does the same
		// with null and returns null when both sides are null.
		assertEquals(Optional.of(2), OptionalUtils.merge(Optional.of(2), Optional.empty(), Integer::sum));
		assertNull(OptionalUtils.nullableMerge(null, null, (String a, String b) -> a + b));
		assertEquals("ab", OptionalUtils.nullableMerge("a", "b", (a, b) -> a + b));
		assertEquals("d", OptionalUtils.toNonnull(null, "d"));
		assertEquals(1.5, OptionalUtils.toNonnull((Double) null, 1.5));
		assertTrue(OptionalUtils.anyPresent(Optional.empty(), Optional.of(1)));
		assertFalse(OptionalUtils.allPresent(Optional.empty(), Optional.of(1)));
		assertTrue(OptionalUtils.anyEmpty(Optional.empty(), Optional.of(1)));
		// With no arguments, allEmpty is true and anyEmpty is false.
		assertTrue(OptionalUtils.allEmpty());
		assertFalse(OptionalUtils.anyEmpty());
		// toString prints the value, or the given fallback when the optional is empty.
		assertEquals("n/a", OptionalUtils.toString(empty, "n/a"));
		assertEquals("7", OptionalUtils.toString(OptionalLong.of(7), "n/a"));
	}
}
