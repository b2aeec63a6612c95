/*
 * Lets enums carry an integer id and be looked up by that id, by any other derived key, or by
 * name. Implementing getId is enough: getAsInt forwards to it, so such an enum meets the
 * IntSupplier bound of the id-based static helpers. Every lookup scans the constants in
 * declaration order and returns the first match. The OrNull, OrDefault and OrException forms
 * differ only in what happens when nothing matches, and the OrNull and OrException forms reach
 * OrDefault. The set helpers convert between sets of constants and sets of ids.
 */
package hu.lorrevan.common.entity;

import hu.lorrevan.common.base.Collections3;

import java.util.EnumSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntSupplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base interface for enum types that are serialized by their id
 */
public interface SerializedEnum extends IntSupplier {

    int getId();

    @Override
    default int getAsInt() {
        return getId();
    }

    @Nullable
    static <E extends Enum<E> & IntSupplier> E valueOfOrNull(@Nonnull Class<E> clazz, @Nullable Integer id) {
        return valueOfOrDefault(clazz, id, null);
    }

    @Nullable
    static <E extends Enum<E>, K> E valueOfOrNull(@Nonnull Class<E> clazz, @Nullable K key, @Nonnull Function<E, K> keyFunction) {
        return valueOfOrDefault(clazz, key, keyFunction, null);
    }

    /**
     * Keys are compared with Objects.equals, so a keyFunction that returns null for some constant
     * never matches the null-key case, which returns defaultValue before scanning.
     */
    @Nullable
    static <E extends Enum<E>, K> E valueOfOrDefault(@Nonnull Class<E> clazz, @Nullable K key, @Nonnull Function<E, K> keyFunction, @Nullable E defaultValue) {
        if (key == null) {
            return defaultValue;
        }

        for (E value : clazz.getEnumConstants()) {
            if (Objects.equals(keyFunction.apply(value), key)) {
                return value;
            }
        }

        return defaultValue;
    }

    /**
     * The Integer id is unboxed for the == comparison against getAsInt, after the null check above
     * has excluded null; if two constants share an id, the earlier one wins.
     */
    @Nullable
    static <E extends Enum<E> & IntSupplier> E valueOfOrDefault(@Nonnull Class<E> clazz, @Nullable Integer id, @Nullable E defaultValue) {
        if (id == null) {
            return defaultValue;
        }
        for (E value : clazz.getEnumConstants()) {
            if (value.getAsInt() == id) {
                return value;
            }
        }

        return defaultValue;
    }

    @Nullable
    static <E extends Enum<E>> E getByName(@Nonnull Class<E> clazz, @Nullable String name) {
        return getByName(clazz, Enum::name, name);
    }

    /**
     * Matching is a case-insensitive substring test, not equality: with constants DARK_RED then
     * RED, the name "red" returns DARK_RED because "dark_red" contains "red" and comes first.
     */
    @Nullable
    static <E extends Enum<E>> E getByName(@Nonnull Class<E> clazz, @Nonnull Function<E, String> nameFunction, @Nullable String name) {
        if (name == null) {
            return null;
        }
        // Lower-casing both sides uses the default locale.
        name = name.toLowerCase();
        for (E value : clazz.getEnumConstants()) {
            String valueName = nameFunction.apply(value).toLowerCase();
            if (valueName.contains(name)) {
                return value;
            }
        }
        return null;
    }

    /**
     * A null id also ends here, producing a message ending in "with id null".
     */
    @Nonnull
    static <E extends Enum<E> & IntSupplier> E valueOfOrException(@Nonnull Class<E> clazz, @Nullable Integer id) {
        E value = valueOfOrNull(clazz, id);
        if (value == null) {
            throw new IllegalArgumentException("No " + clazz.getSimpleName() + " exists with id " + id);
        }
        return value;
    }

    @Nonnull
    static <E extends Enum<E>, K> E valueOfOrException(@Nonnull Class<E> clazz, @Nullable K key, @Nonnull Function<E, K> keyFunction) {
        return valueOfOrException(clazz, key, keyFunction, "key");
    }

    @Nonnull
    static <E extends Enum<E>, K> E valueOfOrException(@Nonnull Class<E> clazz, @Nullable K key, @Nonnull Function<E, K> keyFunction, @Nonnull String keyName) {
        E value = valueOfOrNull(clazz, key, keyFunction);
        if (value == null) {
            throw new IllegalArgumentException("No " + clazz.getSimpleName() + " exists with " + keyName + " " + key);
        }
        return value;
    }

    /**
     * Performs the given action for the value with the given key, if it exists.
     */
    static <E extends Enum<E> & IntSupplier> void withNonNullValue(@Nonnull Class<E> clazz, @Nullable Integer id, @Nonnull Consumer<E> consumer) {
        E value = valueOfOrNull(clazz, id);
        if (value != null) {
            consumer.accept(value);
        }
    }

    /**
     * Builds the map from the enum's constants through Collections3.mapOfValues, keyed by
     * keyFunction.
     */
    static <E extends Enum<E>, K> Map<K, E> createMap(@Nonnull Class<E> clazz, @Nonnull Function<E, K> keyFunction) {
        return Collections3.mapOfValues(clazz.getEnumConstants(), keyFunction);
    }

    static <E extends IntSupplier> Set<Integer> valuesToIds(Set<E> values) {
        return Collections3.setOf(values, IntSupplier::getAsInt);
    }

    /**
     * Ids with no matching constant, and null ids, are skipped silently, so the result can be
     * smaller than the input; the returned EnumSet is mutable.
     */
    static <E extends Enum<E> & IntSupplier> Set<E> idsToValues(Class<E> clazz, Set<Integer> ids) {
        EnumSet<E> values = EnumSet.noneOf(clazz);
        ids.forEach(id -> {
            withNonNullValue(clazz, id, values::add);
        });
        return values;
    }

}
