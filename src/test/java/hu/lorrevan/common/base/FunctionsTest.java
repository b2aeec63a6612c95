/*
 * Checks the combinators in Functions. memoizing caches a two-argument function by its argument
 * values. nullSafeJoin and join pass a first function's result on to a second function or
 * consumer, and the null-safe form skips the second step when the first step yields null.
 */
package hu.lorrevan.common.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class FunctionsTest {

	@Test
	void memoizingRunsTheFunctionOncePerDistinctPairOfArguments() {
		AtomicInteger calls = new AtomicInteger();
		BiFunction<String, Integer, String> repeat = Functions.memoizing((s, n) -> {
			calls.incrementAndGet();
			return s.repeat(n);
		});

		assertEquals("abab", repeat.apply("ab", 2));
		// new String makes an equal but distinct object, so the single call counted on the next
		// line shows the cache compares arguments by equals, not identity.
		assertEquals("abab", repeat.apply(new String("ab"), 2));
		assertEquals(1, calls.get());
		assertEquals("ababab", repeat.apply("ab", 3));
		assertEquals("", repeat.apply("x", 0));
		// The count is 3: one call for both equal ("ab", 2) requests, then one each for ("ab", 3)
		// and ("x", 0).
		assertEquals(3, calls.get());
	}

	@Test
	void nullSafeJoinsStopAtANullInTheMiddle() {
		Function<List<String>, Integer> firstLength = Functions.nullSafeJoin(l -> l.isEmpty() ? null : l.get(0), String::length);
		assertEquals(3, firstLength.apply(List.of("abc")));
		assertNull(firstLength.apply(List.of()));
		assertNull(Functions.nullSafe(String::length).apply(null));

		List<List<String>> holder = new ArrayList<>();
		BiConsumer<Integer, String> addToHolder = Functions.nullSafeJoin(i -> i < holder.size() ? holder.get(i) : null, List::add);
		holder.add(new ArrayList<>());
		addToHolder.accept(0, "kept");
		// Index 5 is past holder's size, so the first step yields null and List::add is never
		// reached; only "kept" lands in the list.
		addToHolder.accept(5, "dropped");
		assertEquals(List.of(List.of("kept")), holder);
		// A null second consumer makes nullSafeJoin return null itself instead of a consumer.
		assertNull(Functions.nullSafeJoin(Function.identity(), (BiConsumer<Object, Object>) null));

		List<String> target = new ArrayList<>();
		// The consumer gets the first function's result and the second argument; the first
		// argument only selects the target.
		Functions.<String, List<String>, String>join(s -> target, List::add).accept("ignored", "added");
		assertEquals(List.of("added"), target);
	}
}
