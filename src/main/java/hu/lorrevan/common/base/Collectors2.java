/*
 * Builds a stream Collector that joins elements into one string but stops appending once the
 * joined text reaches a length limit. It then closes with a count of the skipped elements. The
 * supplier makes a fresh LimitedJoiner around a StringJoiner. The stream feeds it through add,
 * combines partial joiners with merge, and calls finish to render the text. CollectorImpl just
 * holds those parts and hands them back.
 */
package hu.lorrevan.common.base;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;

import javax.annotation.Nonnull;

/**
 * @see java.util.stream.Collectors
 */
public class Collectors2 {

    /**
     * An empty characteristics set means the stream must call the finisher and must not assume
     * unordered or concurrent accumulation.
     */
    private static final Set<Collector.Characteristics> CH_NOID = Collections.emptySet();

    private Collectors2() {
    }

    /**
     * Default delimiters give a list-like form such as "[a, b, ...3 more]".
     */
    public static <T> Collector<T, ?, String> limitedToString(int limit) {
        return limitedToString(", ", "[", "]", limit);
    }

    public static <T> Collector<T, ?, String> limitedToString(CharSequence delimiter, CharSequence prefix, CharSequence suffix, int limit) {
        return limitedToString(delimiter, prefix, suffix, limit, Object::toString);
    }

    public static <T> Collector<T, ?, String> limitedToString(CharSequence delimiter, CharSequence prefix, CharSequence suffix, int limit,
            Function<T, CharSequence> toStringFunction) {

        return new CollectorImpl<>(
                () -> new LimitedJoiner<>(new StringJoiner(delimiter, prefix, suffix), limit,
                        toStringFunction),
                LimitedJoiner::add,
                LimitedJoiner::merge,
                LimitedJoiner::finish,
                CH_NOID
        );
    }

    private static class LimitedJoiner<T> {

        /*
         * Note: merge() adds up the joiners' counts of skipped elements, but the
         * limit is applied per joiner, so the output of a parallel stream is not
         * limited exactly.
         */

        @Nonnull
        private final StringJoiner joiner;
        private final int limit;
        @Nonnull
        private final Function<T, CharSequence> toStringFunction;
        /**
         * Number of elements seen after the limit was reached; finish reports it.
         */
        private int countedNotAppended;

        private LimitedJoiner(@Nonnull StringJoiner joiner, int limit, @Nonnull Function<T, CharSequence> toStringFunction) {
            this.joiner = Preconditions2.checkNotNullWithDefaultMessage(joiner, "joiner");
            Preconditions.checkArgument(limit >= 0, "limit must be nonnegative: %s", limit);
            this.limit = limit;
            this.toStringFunction = Preconditions2.checkNotNullWithDefaultMessage(toStringFunction, "toStringFunction");
        }

        public void add(T element) {
            // The limit is compared with the joiner's character length, which includes prefix and
            // suffix, not with an element count. An element is appended whole while the length is
            // below the limit, so the text can run past it. Example: limit 10 over 1..5 gives
            // "[1]", "[1, 2]", "[1, 2, 3]" (length 9), then "[1, 2, 3, 4]" (12). Element 5 is only
            // counted, so the result ends as "[1, 2, 3, 4, ...1 more]". With limit 0 nothing is
            // appended.
            if (joiner.length() < limit) {
                // Null elements print as "null" and never reach toStringFunction.
                if (element == null) {
                    joiner.add("null");

                } else {
                    joiner.add(toStringFunction.apply(element));
                }

            } else {
                countedNotAppended++;
            }
        }

        public LimitedJoiner<T> merge(LimitedJoiner<T> limitedJoiner) {
            Preconditions2.checkNotNullWithDefaultMessage(limitedJoiner, "limitedJoiner");
            joiner.merge(limitedJoiner.joiner);
            countedNotAppended += limitedJoiner.countedNotAppended;
            return this;
        }

        public String finish() {
            if (countedNotAppended > 0) {
                // The marker is added through the joiner, so it gets the delimiter, prefix and
                // suffix like an element.
                joiner.add(String.format("...%d more", countedNotAppended));
            }
            return joiner.toString();
        }
    }

    private static class CollectorImpl<T, A, R> implements Collector<T, A, R> {

        @Nonnull
        private final Supplier<A> supplier;
        @Nonnull
        private final BiConsumer<A, T> accumulator;
        @Nonnull
        private final BinaryOperator<A> combiner;
        @Nonnull
        private final Function<A, R> finisher;
        @Nonnull
        private final Set<Collector.Characteristics> characteristics;

        private CollectorImpl(
                @Nonnull Supplier<A> supplier,
                @Nonnull BiConsumer<A, T> accumulator,
                @Nonnull BinaryOperator<A> combiner,
                @Nonnull Function<A, R> finisher,
                @Nonnull Set<Characteristics> characteristics
        ) {
            this.supplier = Preconditions2.checkNotNullWithDefaultMessage(supplier, "supplier");
            this.accumulator = Preconditions2.checkNotNullWithDefaultMessage(accumulator, "accumulator");
            this.combiner = Preconditions2.checkNotNullWithDefaultMessage(combiner, "combiner");
            this.finisher = Preconditions2.checkNotNullWithDefaultMessage(finisher, "finisher");
            this.characteristics = Preconditions2.checkNotNullWithDefaultMessage(characteristics, "characteristics");
        }

    @Override
        public BiConsumer<A, T> accumulator() {
            return accumulator;
        }

    @Override
        public Supplier<A> supplier() {
            return supplier;
        }

    @Override
        public BinaryOperator<A> combiner() {
            return combiner;
        }

    @Override
        public Function<A, R> finisher() {
            return finisher;
        }

    @Override
        public Set<Characteristics> characteristics() {
            return characteristics;
        }
    }
}
