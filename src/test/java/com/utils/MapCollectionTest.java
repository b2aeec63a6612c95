/*
 * Checks a multimap that keeps one collection per key, each made by a CollectionFactory. List
 * factories keep duplicate values, set factories merge them, and a key whose collection becomes
 * empty is dropped from the map.
 */
package com.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

@SuppressWarnings("deprecation")
class MapCollectionTest {

	@Test
	void valuesAreCollectedPerKeyAndEmptiedKeysDropped() {
		MapCollection<String, Integer, ArrayList<Integer>> map = MapCollection
				.newTreeMapCollection(CollectionFactories.<Integer> getArrayListCollectionFactory());
		map.put("b", 2);
		map.put("a", 1);
		map.put("a", 1);
		// values() concatenates the per-key collections in TreeMap key order, so the [1, 1] under
		// "a" comes before the [2] under "b" despite insertion order.
		assertEquals(List.of(1, 1, 2), map.values());
		assertTrue(map.contains("a", 1));
		assertTrue(map.remove("b", 2));
		assertEquals(1, map.uniqueKeysCount());
		assertFalse(map.remove("b", 2));
		// An absent key gives an empty list here, not null.
		assertEquals(List.of(), map.getNotNull("missing"));

		// forceAllocate creates an empty collection for "c". A remove on that key that finds
		// nothing still drops the key, as the count falls back to 1.
		map.forceAllocate("c");
		assertEquals(2, map.uniqueKeysCount());
		assertFalse(map.remove("c", 9));
		assertEquals(1, map.uniqueKeysCount());
		// removeValue deletes a single occurrence, leaving [1] under "a".
		assertTrue(map.removeValue(1));
		assertEquals(List.of(1), map.get("a"));
	}

	@Test
	void factoriesHandOutNewCollectionsOfTheirKind() {
		CollectionFactory<String, TreeSet<String>> sets = CollectionFactories.getTreeSetCollectionFactory();
		TreeSet<String> first = sets.getCollection();
		first.addAll(List.of("b", "a"));
		assertEquals(List.of("a", "b"), new ArrayList<>(first));
		// Each getCollection call yields a fresh, empty collection, so callers never share one.
		assertNotSame(first, sets.getCollection());
		assertTrue(sets.getCollection().isEmpty());
		MapCollection<Integer, String, Set<String>> hashed = MapCollection
				.newHashMapCollection(CollectionFactories.<String> getHashSetCollectionFactory());
		hashed.put(1, "x");
		hashed.put(1, "x");
		assertEquals(Set.of("x"), hashed.get(1));
	}
}
