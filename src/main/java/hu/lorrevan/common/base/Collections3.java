/*
 * Static helpers that turn collections, arrays, primitive arrays, maps and streams into sets,
 * lists, maps, arrays and strings, and that check, count or sum their elements. Most public
 * overloads turn their input into a Stream plus a size read from the source. They then hand off to
 * a private method that presizes the target: collectToSet and collectToList for mutable results,
 * or a Guava builder for immutable ones. The stream-fed builder methods and mapFrom first call
 * checkNotParallel, since each fills one unsynchronized target from forEach. The class has no
 * fields, so each method depends only on its arguments.
 */
package hu.lorrevan.common.base;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.utils.math.Math2;

import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.set.TIntSet;
import gnu.trove.set.hash.TIntHashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.RandomAccess;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.BiFunction;
import java.util.function.DoubleFunction;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.LongFunction;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public class Collections3 {

	/**
	 * Returns the argument itself when it is already a List, so writes through the result change
	 * the caller's list. Any other Iterable is copied into a new ArrayList in iteration order.
	 */
	public static <E> List<E> convertOrCastToList(@Nonnull Iterable<E> elements) {
		if (elements instanceof List) {
			return (List<E>) elements;
		} else {
			return Lists.newArrayList(elements);
		}
	}

	/**
	 * Only a list that is also RandomAccess is returned as is. A LinkedList or a Set is copied
	 * into an ArrayList, so indexed get on the result takes constant time.
	 */
	public static <E> List<E> convertOrCastToRandomAccessList(Collection<E> items) {
		if (items instanceof List && items instanceof RandomAccess) {
			return (List<E>) items;
		} else {
			return new ArrayList<E>(items);
		}
	}

	/**
	 * A null collection counts as empty, so callers need no separate null check; the map overload
	 * and both negations follow the same rule.
	 */
	public static boolean isEmpty(@Nullable Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isEmpty(@Nullable Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	public static boolean isNotEmpty(@Nullable Collection<?> collection) {
		return !isEmpty(collection);
	}

	public static boolean isNotEmpty(@Nullable Map<?, ?> map) {
		return !isEmpty(map);
	}

	private static int initialCapacityTrove(int expectedSize) {
		// Doubles the expected size and adds one, e.g. 10 expected entries give a capacity of 21
		// and 0 gives 1, which sizes the Trove table for a load factor of one half. The cast
		// truncates the float toward zero.
		return (int) (expectedSize / 0.5f + 1.0f);
	}

	// COLLECTION TO TROVE MAPPINGS
	public static <T> TIntSet intSetOf(@Nonnull Collection<T> elements, @Nonnull ToIntFunction<? super T> extractor) {
		int capacity = initialCapacityTrove(elements.size());
		TIntSet output = new TIntHashSet(capacity);
		for (T item : elements) {
			// Elements that extract the same int collapse into one entry, so the set can be
			// smaller than the collection.
			output.add(extractor.applyAsInt(item));
		}
		return output;
	}
	
	public static <T> TIntObjectMap<T> intMapOfValues(@Nonnull Collection<T> elements, @Nonnull ToIntFunction<? super T> keyExtractor) {
		int capacity = initialCapacityTrove(elements.size());
		TIntObjectMap<T> output = new TIntObjectHashMap<>(capacity);
		for (T item : elements) {
			// Trove put replaces an existing entry, so when two elements share a key the one met
			// later in iteration wins, e.g. values a then b both keyed 7 leave 7 mapped to b.
			output.put(keyExtractor.applyAsInt(item), item);
		}
		return output;
	}

	// MAPPINGS

	public static <T, U> Set<U> setOf(@Nonnull Collection<T> elements, @Nonnull Function<? super T, ? extends U> extractor) {
		// The collection size becomes the capacity hint, so no rehash happens even if every
		// element maps to a distinct value.
		return setOf(elements.stream(), extractor, elements.size());
	}
	
	/**
	 * Prefer {@link #setOf(Collection, Function)} unless you <i>really</i> need to exclude <tt>null</tt> values.
	 * <p>
	 * If you need to exclude <tt>null</tt> wrapper objects from the output, use e.g. Guava's <tt>Optional</tt>.
	 */
	public static <T, U> Set<U> setOfNonNulls(@Nonnull Collection<T> elements, @Nonnull Function<? super T, ? extends U> extractor) {
		Stream<U> stream = elements.stream().map(extractor);
		// The size hint is still the full input size, although nulls returned by the extractor are
		// dropped after mapping.
		return collectToSet(stream.filter(Objects::nonNull), elements.size());
	}

	public static <T, U, E extends Throwable> Set<U> throwingSetOf(@Nonnull Collection<T> elements, @Nonnull ThrowingFunction<? super T, ? extends U, E> extractor)
			throws E {
		Set<U> ret = Sets.newHashSetWithExpectedSize(elements.size());
		// A plain loop is used because the functional interfaces a stream takes cannot throw the
		// checked exception E. If extractor throws, the half-filled set is dropped and E reaches
		// the caller.
		for (T item : elements) {
			ret.add(extractor.apply(item));
		}
		return ret;
	}

	public static <T, U> Set<U> setOf(@Nonnull T[] elements, @Nonnull Function<? super T, ? extends U> extractor) {
		return setOf(Stream.of(elements), extractor, elements.length);
	}

	public static <U> Set<U> setOf(@Nonnull int[] elements, @Nonnull IntFunction<? extends U> extractor) {
		return collectToSet(IntStream.of(elements).mapToObj(extractor), elements.length);
	}

	public static <U> Set<U> setOf(@Nonnull long[] elements, @Nonnull LongFunction<? extends U> extractor) {
		return collectToSet(LongStream.of(elements).mapToObj(extractor), elements.length);
	}

	/**
	 * The set is a {@link HashSet}.
	 */
	public static <T, U> Set<U> setOf(@Nonnull Stream<T> stream, @Nonnull Function<? super T, ? extends U> extractor) {
		// A bare stream reports no size, so the HashSet starts at its default capacity and grows
		// as needed.
		return stream.map(extractor).collect(Collectors.<U, Set<U>> toCollection(HashSet::new));
	}

	/**
	 * Shared by the collection and array overloads, which supply the size that the stream itself
	 * cannot report.
	 */
	private static <T, U> Set<U> setOf(@Nonnull Stream<T> stream, @Nonnull Function<? super T, ? extends U> extractor, int size) {
		return collectToSet(stream.map(extractor), size);
	}

	public static <T, U extends Comparable<U>> SortedSet<U> sortedSetOf(@Nonnull Collection<T> elements, @Nonnull Function<? super T, ? extends U> extractor) {
		return sortedSetOf(elements.stream(), extractor);
	}

	public static <T, U extends Comparable<U>> SortedSet<U> sortedSetOf(@Nonnull T[] elements, @Nonnull Function<? super T, ? extends U> extractor) {
		return sortedSetOf(Stream.of(elements), extractor);
	}

	/**
	 * The set is a {@link TreeSet}.
	 */
	public static <T, U extends Comparable<U>> SortedSet<U> sortedSetOf(@Nonnull Stream<T> stream, @Nonnull Function<? super T, ? extends U> extractor) {
		// TreeSet uses natural ordering, so extracted values that compare equal collapse into one,
		// and a null extracted value makes add throw NullPointerException.
		return stream.map(extractor).collect(Collectors.<U, SortedSet<U>> toCollection(TreeSet::new));
	}

	public static <K, V, U> List<U> listOf(@Nonnull Map<K, V> map, @Nonnull BiFunction<? super K, ? super V, ? extends U> extractor) {
		// Each entry becomes one element, in the map's own entry iteration order; with a HashMap
		// that order is unspecified.
		return listOf(map.entrySet(), entry -> extractor.apply(entry.getKey(), entry.getValue()));
	}

	public static <K, V, U> List<U> listOf(@Nonnull Multimap<K, V> multimap, @Nonnull BiFunction<? super K, ? super V, ? extends U> extractor) {
		// entries() yields one pair per key and value, so a key with three values produces three
		// elements.
		return listOf(multimap.entries(), entry -> extractor.apply(entry.getKey(), entry.getValue()));
	}

	public static <T, U> List<U> listOf(@Nonnull Collection<T> elements, @Nonnull Function<? super T, ? extends U> extractor) {
		return listOf(elements.stream(), extractor, elements.size());
	}

	/**
	 * Prefer {@link #listOf(Collection, Function)} unless you <i>really</i> need to exclude <tt>null</tt> values.
	 * <p>
	 * If you need to exclude <tt>null</tt> wrapper objects from the output, use e.g. Guava's <tt>Optional</tt>.
	 */
	public static <T, U> List<U> listOfNonNulls(@Nonnull Collection<T> elements, @Nonnull Function<? super T, ? extends U> extractor) {
		Stream<U> stream = elements.stream().map(extractor);
		// Can return fewer elements than the input: four inputs of which two map to null give a
		// two-element list in the original order.
		return collectToList(stream.filter(Objects::nonNull), elements.size());
	}

	public static <T, U> List<U> listOf(@Nonnull T[] elements, @Nonnull Function<? super T, ? extends U> extractor) {
		return listOf(Stream.of(elements), extractor, elements.length);
	}

	public static <U> List<U> listOf(@Nonnull int[] elements, @Nonnull IntFunction<? extends U> extractor) {
		return collectToList(IntStream.of(elements).mapToObj(extractor), elements.length);
	}

	public static <U> List<U> listFromRange(int from, int to, @Nonnull IntFunction<? extends U> extractor) {
		// Requires from <= to, because to - from is the list capacity and a negative capacity
		// makes the ArrayList constructor throw IllegalArgumentException. E.g. from 2 to 5 gives
		// capacity 3 and applies extractor to 2, 3 and 4.
		return collectToList(IntStream.range(from, to).mapToObj(extractor), to - from);
	}

	public static <U> List<U> listFromRangeClosed(int from, int to, @Nonnull IntFunction<? extends U> extractor) {
		// The closed range holds one more value, e.g. 3 to 5 yields 3, 4 and 5 with capacity 3.
		return collectToList(IntStream.rangeClosed(from, to).mapToObj(extractor), to - from + 1);
	}

	public static <U> List<U> listOf(@Nonnull long[] elements, @Nonnull LongFunction<? extends U> extractor) {
		return collectToList(LongStream.of(elements).mapToObj(extractor), elements.length);
	}

	public static <U> List<U> listFromLongRange(long from, long to, @Nonnull LongFunction<? extends U> extractor) {
		// Math.toIntExact throws ArithmeticException before any element is produced when the range
		// exceeds the int range, e.g. 0 to 3_000_000_000.
		return collectToList(LongStream.range(from, to).mapToObj(extractor), Math.toIntExact(to - from));
	}

	public static <U> List<U> listFromLongRangeClosed(long from, long to, @Nonnull LongFunction<? extends U> extractor) {
		return collectToList(LongStream.rangeClosed(from, to).mapToObj(extractor), Math.toIntExact(to - from + 1));
	}

	public static <U> List<U> listOf(@Nonnull double[] elements, @Nonnull DoubleFunction<? extends U> extractor) {
		return collectToList(DoubleStream.of(elements).mapToObj(extractor), elements.length);
	}

	/**
	 * The list is an {@link ArrayList}.
	 */
	public static <T, U> List<U> listOf(@Nonnull Stream<T> stream, @Nonnull Function<? super T, ? extends U> extractor) {
		// There is no size hint, so the ArrayList grows from its default capacity; element order
		// follows the stream's encounter order.
		return stream.map(extractor).collect(Collectors.<U, List<U>> toCollection(ArrayList::new));
	}

	private static <T, U> List<U> listOf(@Nonnull Stream<T> stream, @Nonnull Function<? super T, ? extends U> extractor, int size) {
		return collectToList(stream.map(extractor), size);
	}

	private static <U> Set<U> collectToSet(Stream<U> stream, int size) {
		// Guava's newHashSetWithExpectedSize picks a capacity that holds size elements without
		// resizing, and it rejects a negative size.
		return stream.collect(Collectors.<U, Set<U>> toCollection(() -> Sets.<U> newHashSetWithExpectedSize(size)));
	}

	private static <U> List<U> collectToList(Stream<U> stream, int size) {
		// The size is only the initial capacity, so a stream that yields more elements still
		// succeeds by growing the list.
		return stream.collect(Collectors.<U, List<U>> toCollection(() -> new ArrayList<U>(size)));
	}
	
	// IMMUTABLE MAPPINGS

	private static <T, U> ImmutableList<U> immutableListOf(@Nonnull Stream<T> stream, int size, @Nonnull Function<? super T, ? extends U> extractor) {
		// Checked before any element is consumed: forEach on a parallel stream can run on several
		// threads in no fixed order, and the builder has no synchronization.
		checkNotParallel(stream);
		ImmutableList.Builder<U> builder = ImmutableList.<U> builderWithExpectedSize(size);
		// ImmutableList rejects nulls, so a null from extractor makes add throw
		// NullPointerException.
		stream.map(extractor).forEach(builder::add);
		return builder.build();
	}

	public static <K, V, U> ImmutableList<U> immutableListOf(@Nonnull Map<K, V> map, @Nonnull BiFunction<? super K, ? super V, ? extends U> extractor) {
		// The entry set supplies both the elements and the size hint through the Collection
		// overload.
		return immutableListOf(map.entrySet(), entry -> extractor.apply(entry.getKey(), entry.getValue()));
	}

	public static <T, U> ImmutableList<U> immutableListOf(@Nonnull Collection<T> elements, @Nonnull Function<? super T, ? extends U> extractor) {
		return immutableListOf(elements.stream(), elements.size(), extractor);
	}

	public static <T, U> ImmutableList<U> immutableListOf(@Nonnull T[] elements, @Nonnull Function<? super T, ? extends U> extractor) {
		return immutableListOf(Stream.of(elements), elements.length, extractor);
	}

	private static <T, U> ImmutableSet<U> immutableSetOf(@Nonnull Stream<T> stream, int size, @Nonnull Function<? super T, ? extends U> extractor) {
		checkNotParallel(stream);
		ImmutableSet.Builder<U> builder = ImmutableSet.<U> builderWithExpectedSize(size);
		// The builder keeps the first occurrence of each equal value in its place, e.g. extracted
		// a, b, a give the set [a, b]; nulls are rejected as with the list.
		stream.map(extractor).forEach(builder::add);
		return builder.build();
	}

	public static <T, U> ImmutableSet<U> immutableSetOf(@Nonnull Collection<T> elements, @Nonnull Function<? super T, ? extends U> extractor) {
		return immutableSetOf(elements.stream(), elements.size(), extractor);
	}

	public static <T, U> ImmutableSet<U> immutableSetOf(@Nonnull T[] elements, @Nonnull Function<? super T, ? extends U> extractor) {
		return immutableSetOf(Stream.of(elements), elements.length, extractor);
	}

	// MAPS

	public static <T, K, V> Map<K, V> mapFrom(@Nonnull Collection<T> elements, @Nonnull Function<? super T, ? extends K> keyExtractor,
			@Nonnull Function<? super T, ? extends V> valueExtractor) {
		return mapFrom(elements.stream(), keyExtractor, valueExtractor, elements.size());
	}

	public static <T, K, V> Map<K, V> mapFrom(@Nonnull T[] elements, @Nonnull Function<? super T, ? extends K> keyExtractor,
			@Nonnull Function<? super T, ? extends V> valueExtractor) {
		return mapFrom(Stream.of(elements), keyExtractor, valueExtractor, elements.length);
	}

	/**
	 * The map is a {@link java.util.HashMap}.
	 */
	private static <T, K, V> Map<K, V> mapFrom(@Nonnull Stream<T> stream, @Nonnull Function<? super T, ? extends K> keyExtractor,
			@Nonnull Function<? super T, ? extends V> valueExtractor, int size) {
		checkNotParallel(stream);
		// Maps.newHashMapWithExpectedSize returns a HashMap presized so that size entries fit
		// without rehashing.
		Map<K, V> map = Maps.newHashMapWithExpectedSize(size);
		// put overwrites, so with duplicate keys the last element in encounter order wins, e.g.
		// keys x, y, x keep the third element's value. HashMap also accepts null keys and values.
		stream.forEach(t -> map.put(keyExtractor.apply(t), valueExtractor.apply(t)));
		return map;
	}

	public static <K, V> Map<K, V> mapOfKeys(@Nonnull Collection<K> keys, @Nonnull Function<? super K, ? extends V> valueExtractor) {
		return mapOfKeys(keys.stream(), valueExtractor, keys.size());
	}

	public static <K, V> Map<K, V> mapOfKeys(@Nonnull K[] keys, @Nonnull Function<? super K, ? extends V> valueExtractor) {
		return mapOfKeys(Stream.of(keys), valueExtractor, keys.length);
	}
	
	public static <V> Map<Integer, V> mapOfKeys(@Nonnull int[] keys, @Nonnull IntFunction<? extends V> valueExtractor) {
		Map<Integer, V> map = Maps.newHashMapWithExpectedSize(keys.length);
		for (int key : keys) {
			// Each int is boxed to an Integer key. A repeated key calls valueExtractor again and
			// replaces the earlier value.
			map.put(key, valueExtractor.apply(key));
		}
		return map;
	}

	private static <K, V> Map<K, V> mapOfKeys(@Nonnull Stream<K> stream, @Nonnull Function<? super K, ? extends V> valueExtractor, int size) {
		// Each element maps to itself as key and valueExtractor supplies its value; mapOfValues
		// below swaps the two roles.
		return mapFrom(stream, k -> k, valueExtractor, size);
	}

	public static <K, V> Map<K, V> mapOfValues(@Nonnull Collection<V> values, @Nonnull Function<? super V, ? extends K> keyExtractor) {
		return mapOfValues(values.stream(), keyExtractor, values.size());
	}

	public static <K, V> Map<K, V> mapOfValues(@Nonnull V[] values, @Nonnull Function<? super V, ? extends K> keyExtractor) {
		return mapOfValues(Stream.of(values), keyExtractor, values.length);
	}

	private static <K, V> Map<K, V> mapOfValues(@Nonnull Stream<V> stream, @Nonnull Function<? super V, ? extends K> keyExtractor, int size) {
		return mapFrom(stream, keyExtractor, v -> v, size);
	}

	// IMMUTABLE MAPS

	public static <K, V> ImmutableMap<K, V> immutableMapOfKeys(@Nonnull Collection<K> keys, @Nonnull Function<? super K, ? extends V> valueExtractor) {
		return immutableMapOfKeys(keys.stream(), valueExtractor, keys.size());
	}

	public static <K, V> ImmutableMap<K, V> immutableMapOfKeys(@Nonnull K[] keys, @Nonnull Function<? super K, ? extends V> valueExtractor) {
		return immutableMapOfKeys(Stream.of(keys), valueExtractor, keys.length);
	}

	private static <K, V> ImmutableMap<K, V> immutableMapOfKeys(@Nonnull Stream<K> stream, @Nonnull Function<? super K, ? extends V> valueExtractor, int size) {
		return immutableMapFrom(stream, k -> k, valueExtractor, size);
	}

	public static <K, V> ImmutableMap<K, V> immutableMapOfValues(@Nonnull Collection<V> values, @Nonnull Function<? super V, ? extends K> keyExtractor) {
		return immutableMapOfValues(values.stream(), keyExtractor, values.size());
	}

	public static <K, V> ImmutableMap<K, V> immutableMapOfValues(@Nonnull V[] values, @Nonnull Function<? super V, ? extends K> keyExtractor) {
		return immutableMapOfValues(Stream.of(values), keyExtractor, values.length);
	}

	private static <K, V> ImmutableMap<K, V> immutableMapOfValues(@Nonnull Stream<V> stream, @Nonnull Function<? super V, ? extends K> keyExtractor, int size) {
		return immutableMapFrom(stream, keyExtractor, v -> v, size);
	}

	public static <T, K, V> ImmutableMap<K, V> immutableMapFrom(@Nonnull Collection<T> elements, @Nonnull Function<? super T, ? extends K> keyExtractor,
			@Nonnull Function<? super T, ? extends V> valueExtractor) {
		return immutableMapFrom(elements.stream(), keyExtractor, valueExtractor, elements.size());
	}

	public static <T, K, V> ImmutableMap<K, V> immutableMapFrom(@Nonnull T[] elements, @Nonnull Function<? super T, ? extends K> keyExtractor,
			@Nonnull Function<? super T, ? extends V> valueExtractor) {
		return immutableMapFrom(Stream.of(elements), keyExtractor, valueExtractor, elements.length);
	}

	private static <T, K, V> ImmutableMap<K, V> immutableMapFrom(@Nonnull Stream<T> stream, @Nonnull Function<? super T, ? extends K> keyExtractor,
			@Nonnull Function<? super T, ? extends V> valueExtractor, int size) {
		checkNotParallel(stream);
		ImmutableMap.Builder<K, V> builder = ImmutableMap.builderWithExpectedSize(size);
		// Duplicate keys are not overwritten as in mapFrom: build throws IllegalArgumentException
		// when the same key was put twice, e.g. keys x, y, x. A null key or value makes put throw
		// NullPointerException.
		stream.forEach(t -> builder.put(keyExtractor.apply(t), valueExtractor.apply(t)));
		return builder.build();
	}

	// ENUM MAP

	public static <E extends Enum<E>, V> EnumMap<E, V> enumMapFrom(@Nonnull Class<E> clazz, @Nonnull Function<? super E, ? extends V> valueExtractor) {
		EnumMap<E, V> map = new EnumMap<>(clazz);
		for (E key : clazz.getEnumConstants()) { // always preserves the natural (declared) order!
			// Every constant gets an entry, even when valueExtractor returns null, since EnumMap
			// permits null values.
			map.put(key, valueExtractor.apply(key));
		}
		return map;
	}

	// COLLECTION COPIES
	// these methods are supposed to be used when a non-type-safe collection with unknown dynamic type
	// parameter (such as <tt>Collection\<?></tt>) needs to be copied into a type-safe one

	private static <T> void checkTypeSafetyOfCollection(@Nonnull Collection<?> collectionToCopy, @Nonnull Class<T> type) {
		Preconditions2.checkNotNullWithDefaultMessage(collectionToCopy, "collectionToCopy");
		Preconditions2.checkNotNullWithDefaultMessage(type, "type");
		// The whole collection is scanned before any copy is made, so on failure nothing is built.
		// The unchecked casts in the copy methods below rely on this scan.
		for (Object object : collectionToCopy) {
			if (!type.isInstance(object)) {
				throw new IllegalArgumentException("Cannot cast from " + object.getClass() + " to " + type);
			}
		}
	}

	public static <T> Set<T> typeSafeCopyToTreeSet(@Nonnull Collection<?> collectionToCopy, @Nonnull Class<T> type) {
		checkTypeSafetyOfCollection(collectionToCopy, type);
		// TreeSet with natural ordering also needs the elements to be mutually Comparable, or
		// construction throws ClassCastException even after the type check passed.
		return new TreeSet<>((Collection<T>) collectionToCopy);
	}

	public static <T> Set<T> typeSafeCopyToHashSet(@Nonnull Collection<?> collectionToCopy, @Nonnull Class<T> type) {
		checkTypeSafetyOfCollection(collectionToCopy, type);
		return new HashSet<>((Collection<T>) collectionToCopy);
	}

	public static <T> List<T> typeSafeCopyToArrayList(@Nonnull Collection<?> collectionToCopy, @Nonnull Class<T> type) {
		checkTypeSafetyOfCollection(collectionToCopy, type);
		return new ArrayList<>((Collection<T>) collectionToCopy);
	}

	/**
	 * E.g. [a, b, a] builds a set of 2 against a list size of 3 and gives true; [null, null] also
	 * gives true.
	 */
	public static <T> boolean containsDuplicates(@Nonnull List<T> items) {
		// Counted, not through getFirstDuplicate, whose null answer also stands for a duplicate null.
		return new HashSet<>(items).size() != items.size();
	}

	/**
	 * Returns the first element whose equal was already seen, which is the second occurrence met
	 * in the scan, e.g. [a, b, b, a] gives b, not a.
	 */
	@Nullable
	public static <T> T getFirstDuplicate(@Nonnull List<T> items) {
		Set<T> set = new HashSet<>();
		for (T item : items) {
			if (!set.add(item)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Useful for generating concise log messages.
	 */
	public static String limitedToString(@Nonnull Object[] array, int limit) {
		// This overload only streams the array in index order; how the limit is applied is left to
		// Collectors2.limitedToString.
		return Stream.of(array).collect(Collectors2.limitedToString(limit));
	}

	/**
	 * Useful for generating concise log messages.
	 */
	public static String limitedToString(@Nonnull Collection<?> iterable, int limit) {
		return iterable.stream().collect(Collectors2.limitedToString(limit));
	}

	/**
	 * Useful for generating concise log messages.
	 */
	public static <T> String limitedToString(@Nonnull Collection<T> iterable, @Nonnull Function<T, ?> mapping, int limit) {
		return iterable.stream().map(mapping).collect(Collectors2.limitedToString(limit));
	}

	/**
	 * Requires non-negative firstItems and lastItems, or subList throws IndexOutOfBoundsException.
	 * E.g. items 0 to 9 with firstItems 2 and lastItems 3 give "[0, 1 ... 7, 8, 9]", and with
	 * firstItems 0 give "[... 7, 8, 9]".
	 */
	public static <T> String listLimitedToString(@Nonnull List<T> items, int firstItems, int lastItems) {
		Preconditions2.checkNotNullWithDefaultMessage(items, "items");
		int itemsSize = items.size();
		int maximumAllowedItemCount = firstItems + lastItems;
		if (itemsSize <= maximumAllowedItemCount) {
			// When nothing would be cut, the list's own toString is used and no ellipsis appears.
			return items.toString();
		}
		List<T> firstAllowedItems = items.subList(0, firstItems);
		String separator = ", ";
		StringBuilder result = new StringBuilder();
		result.append('[');
		// StringUtils.join writes null elements as empty text, while the toString branch above
		// prints them as null.
		result.append(StringUtils.join(firstAllowedItems, separator));
		// A space before or after the ellipsis is added only when that side has items, so an empty
		// side leaves no stray blank.
		if (!firstAllowedItems.isEmpty()) {
			result.append(' ');
		}
		result.append("...");
		List<T> lastAllowedItems = items.subList(itemsSize - lastItems, itemsSize);
		if (!lastAllowedItems.isEmpty()) {
			result.append(' ');
		}
		result.append(StringUtils.join(lastAllowedItems, separator));
		result.append(']');
		return result.toString();
	}

	// INJECTING ITEMS INTO A COLLECTION (AS A NEW COLLECTION)

	@SafeVarargs
	public static <T> ImmutableList<T> toImmutableList(T item, T... items) {
		// The single item comes first, followed by the varargs in order; ImmutableList rejects
		// null in either position.
		return ImmutableList.<T> builderWithExpectedSize(items.length + 1).add(item).add(items).build();
	}

	public static <T> ImmutableList<T> toImmutableList(T item, Collection<? extends T> items) {
		return ImmutableList.<T> builderWithExpectedSize(items.size() + 1).add(item).addAll(items).build();
	}

	public static <T> ImmutableList<T> toImmutableList(Collection<? extends T> items, T item) {
		// Mirror of the overload above: the item is appended after the collection.
		return ImmutableList.<T> builderWithExpectedSize(items.size() + 1).addAll(items).add(item).build();
	}

	public static <T> ImmutableList<T> toImmutableList(Collection<? extends T> items1, Collection<? extends T> items2) {
		return ImmutableList.<T> builderWithExpectedSize(items1.size() + items2.size()).addAll(items1).addAll(items2).build();
	}

	public static <T> Set<T> newIdentityHashSet(Collection<T> items) {
		// Membership uses reference identity, so two equal but distinct objects are both kept,
		// unlike in a HashSet.
		Set<T> set = Sets.newIdentityHashSet();
		set.addAll(items);
		return set;
	}

	public static <K, V> long countValuesMatching(@Nonnull Map<K, V> map, @Nonnull Predicate<? super V> predicate) {
		Preconditions2.checkNotNullWithDefaultMessage(map, "map");
		return countMatching(map.values(), predicate);
	}

	public static <E> long countMatching(@Nonnull Collection<E> items, @Nonnull Predicate<? super E> predicate) {
		Preconditions2.checkNotNullWithDefaultMessage(items, "items");
		Preconditions2.checkNotNullWithDefaultMessage(predicate, "predicate");
		return items.stream().filter(predicate).count();
	}

	public static <K, V> long sumMappedValues(@Nonnull Map<K, V> map, @Nonnull ToLongFunction<? super V> mapper) {
		Preconditions2.checkNotNullWithDefaultMessage(map, "map");
		// Counts once per map entry, so a value shared by two keys is summed twice.
		return sumMappedValues(map.values(), mapper);
	}

	public static <E> long sumMappedValues(@Nonnull Collection<E> items, @Nonnull ToLongFunction<? super E> mapper) {
		Preconditions2.checkNotNullWithDefaultMessage(items, "items");
		Preconditions2.checkNotNullWithDefaultMessage(mapper, "mapper");
		// LongStream.sum does not check for overflow, so a total past Long.MAX_VALUE wraps to a
		// negative number.
		return items.stream().mapToLong(mapper).sum();
	}

	/**
	 * @return the value wrapped in an {@link Optional} if the list contains a single item; {@link Optional#empty()} otherwise
	 */
	public static <E> Optional<E> getSingleItem(List<E> items) {
		// Optional.of rejects null, so a one-element list holding null throws NullPointerException
		// instead of giving empty.
		if (items.size() == 1) {
			return Optional.of(items.get(0));
		} else {
			return Optional.empty();
		}
	}

	public static <E> List<E> safeSubList(List<E> list,
			int fromIndex, int toIndex) {
		int size = list.size();
		// fromIndex goes through Math2.clamp with bounds 0 and size, and toIndex with the adjusted
		// fromIndex and size, so the start bounds the end.
		fromIndex = Math2.clamp(fromIndex, 0, size);
		toIndex = Math2.clamp(toIndex, fromIndex, size);
		// subList returns a view, so changes to the result write through to list.
		return list.subList(fromIndex, toIndex);
	}

	public static <T, U> U[] arrayOf(@Nonnull T[] elements, @Nonnull IntFunction<U[]> arrayConstructor,
			@Nonnull Function<? super T, ? extends U> extractor) {
		// arrayConstructor receives the element count, e.g. String[]::new, and the order follows
		// the input array.
		return Stream.of(elements).map(extractor).toArray(arrayConstructor);
	}

	public static <T> double[] doubleArrayOf(@Nonnull T[] elements, @Nonnull ToDoubleFunction<? super T> extractor) {
		return Stream.of(elements).mapToDouble(extractor).toArray();
	}

	public static <T> int[] intArrayOf(@Nonnull T[] elements, @Nonnull ToIntFunction<? super T> extractor) {
		return Stream.of(elements).mapToInt(extractor).toArray();
	}

	public static <T> long[] longArrayOf(@Nonnull T[] elements, @Nonnull ToLongFunction<? super T> extractor) {
		return Stream.of(elements).mapToLong(extractor).toArray();
	}

	public static <K, V> ImmutableMap<K, V> immutableMapFrom(@Nonnull Map<? extends K, ? extends V> map,
			K key, V value) {
		// If key is already in map the builder holds it twice and build throws
		// IllegalArgumentException rather than replacing the old value.
		return ImmutableMap.<K, V> builderWithExpectedSize(map.size() + 1)
				.putAll(map)
				.put(key, value)
				.build();
	}

	private static <T> void checkNotParallel(Stream<T> stream) {
		// isParallel does not consume the stream, so a stream rejected here with
		// IllegalArgumentException is still unused.
		Preconditions.checkArgument(!stream.isParallel(), "parallel streams are not supported");
	}

}
