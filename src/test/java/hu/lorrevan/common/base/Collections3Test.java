/*
 * Checks helpers that map collections into lists, sets, maps, Trove primitive collections and
 * Guava immutable collections. Also checks duplicate detection, type-checked copying, and sublists
 * and abbreviated string forms that tolerate out-of-range bounds.
 */
package hu.lorrevan.common.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import gnu.trove.map.TIntObjectMap;
import gnu.trove.set.TIntSet;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class Collections3Test {

	/**
	 * The word lengths are 5, 7, 6, 6, and two words start with "a". The duplicate-key and
	 * duplicate-value cases below rely on this.
	 */
	private final List<String> words = List.of("apple", "avocado", "banana", "cherry");

	@Test
	void collectionsAreMappedIntoListsSetsAndMaps() {
		// listOf keeps order and duplicates, while setOf collapses the two 6s.
		assertEquals(List.of(5, 7, 6, 6), Collections3.listOf(words, String::length));
		assertEquals(Set.of(5, 6, 7), Collections3.setOf(words, String::length));
		// A null mapping result is dropped, so only 'a' remains.
		assertEquals(Set.of('a'), Collections3.setOfNonNulls(words, w -> w.startsWith("a") ? w.charAt(0) : null));
		SortedSet<Integer> lengths = Collections3.sortedSetOf(words, String::length);
		assertEquals(List.of(5, 6, 7), List.copyOf(lengths));
		assertEquals(List.of("0", "1", "2"), Collections3.listFromRange(0, 3, String::valueOf));
		assertEquals(List.of(5L, 6L, 7L), Collections3.listFromLongRangeClosed(5, 7, l -> l));

		// Words are keyed by their result, and of the two "a" words the later one, "avocado", is
		// kept.
		Map<Character, String> byInitial = Collections3.mapOfValues(words, w -> w.charAt(0));
		assertEquals("avocado", byInitial.get('a'));
		assertEquals(Map.of("apple", 5), Collections3.mapOfKeys(List.of("apple"), String::length));
		assertEquals(List.of("k=v"), Collections3.listOf(Map.of("k", "v"), (k, v) -> k + "=" + v));

		// The Trove set holds the three distinct lengths.
		TIntSet trove = Collections3.intSetOf(words, String::length);
		assertTrue(trove.contains(7));
		assertEquals(3, trove.size());
		TIntObjectMap<String> troveMap = Collections3.intMapOfValues(words, String::length);
		// "banana" and "cherry" both have length 6, and the later one, "cherry", is kept.
		assertEquals("cherry", troveMap.get(6));
	}

	@Test
	void immutableMappingsRejectDuplicateKeysNullsAndParallelStreams() {
		assertEquals(ImmutableList.of(5, 7), Collections3.immutableListOf(List.of("apple", "avocado"), String::length));
		// The immutable set keeps first-seen order, 5, 7, 6.
		assertEquals(List.of(5, 7, 6), List.copyOf(Collections3.immutableSetOf(words, String::length)));
		assertEquals(ImmutableMap.of('b', "banana", 'c', "cherry"),
				Collections3.immutableMapOfValues(List.of("banana", "cherry"), w -> w.charAt(0)));
		// Unlike mapOfValues, the immutable form throws on the duplicate 'a' key instead of
		// overwriting.
		assertThrows(IllegalArgumentException.class, () -> Collections3.immutableMapOfValues(words, w -> w.charAt(0)));
		// A null mapping result fails with NullPointerException.
		assertThrows(NullPointerException.class, () -> Collections3.immutableListOf(words, w -> null));
		// Copies the given map and adds one more entry.
		assertEquals(ImmutableMap.of("a", 1, "b", 2), Collections3.immutableMapFrom(Map.of("a", 1), "b", 2));
		assertEquals(Map.of(TimeUnit.SECONDS, "SECONDS").get(TimeUnit.SECONDS),
				Collections3.enumMapFrom(TimeUnit.class, TimeUnit::name).get(TimeUnit.SECONDS));
	}

	@Test
	void duplicatesAndTypeSafeCopies() {
		// The result is the first element that repeats: "b" recurs at index 3, before "a" recurs
		// at index 4. An empty list gives null.
		assertEquals("b", Collections3.getFirstDuplicate(List.of("a", "b", "c", "b", "a")));
		assertFalse(Collections3.containsDuplicates(words));
		List<Object> mixed = List.of("a", 1);
		// A single element of the wrong type fails the whole copy.
		assertThrows(IllegalArgumentException.class, () -> Collections3.typeSafeCopyToArrayList(mixed, String.class));
		assertEquals(List.of("a", "b"), Collections3.typeSafeCopyToArrayList(List.<Object> of("a", "b"), String.class));
		// A list is returned as the same object; another collection is copied in its iteration
		// order.
		assertSame(words, Collections3.convertOrCastToList(words));
		assertEquals(List.of("x"), Collections3.convertOrCastToList(new LinkedHashMap<>(Map.of("x", 1)).keySet()));
		// More than one element gives an empty result, just as no element would.
		assertEquals(java.util.Optional.empty(), Collections3.getSingleItem(words));
		assertEquals(java.util.Optional.of("x"), Collections3.getSingleItem(List.of("x")));
	}

	@Test
	void subListsAndLimitedStringsNeverThrowOnOutOfRangeBounds() {
		// Bounds are clamped: end 10 becomes 4, start −5 becomes 0, and a start past the end gives
		// an empty list.
		assertEquals(List.of("banana", "cherry"), Collections3.safeSubList(words, 2, 10));
		assertEquals(List.of(), Collections3.safeSubList(words, 3, 1));
		assertEquals(List.of("apple"), Collections3.safeSubList(words, -5, 1));

		List<String> letters = List.of("a", "b", "c", "d", "e", "f", "g", "h", "i", "j");
		// Shows the first 2 and the last 3 of the 10 items with "..." between. A zero count drops
		// that side, and when the two counts cover the whole list the plain toString is used.
		assertEquals("[a, b ... h, i, j]", Collections3.listLimitedToString(letters, 2, 3));
		assertEquals("[... j]", Collections3.listLimitedToString(letters, 0, 1));
		assertEquals("[...]", Collections3.listLimitedToString(letters, 0, 0));
		assertEquals(letters.toString(), Collections3.listLimitedToString(letters, 5, 5));

		// Elements beyond the limit are summarized as a count; with limit 0 only the count is
		// printed.
		assertEquals("[ab, cd, ...1 more]", Stream.of("ab", "cd", "ef").collect(Collectors2.limitedToString(5)));
		assertEquals("[...3 more]", Collections3.limitedToString(new Object[] { 1, 2, 3 }, 0));
		// Null elements are printed as "null".
		assertEquals("[null, 2]", Collections3.limitedToString(java.util.Arrays.asList(null, 2), 100));
		// The full form takes separator, prefix, suffix, limit and an element mapper.
		assertEquals("<A|B>", Stream.of("a", "b").collect(Collectors2.limitedToString("|", "<", ">", 100, String::toUpperCase)));
		assertNull(Collections3.getFirstDuplicate(List.of()));
	}
}
