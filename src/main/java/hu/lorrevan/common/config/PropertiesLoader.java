/*
 * Reads typed settings from a java.util.Properties object (int, long, boolean and comma-separated
 * URI lists) and reports every problem as an unchecked RuntimeException that names the key. Each
 * public method first checks its arguments through Preconditions2, then fetches the raw string and
 * handles three cases. An absent key throws, or returns the caller's default in the three-argument
 * overloads. A blank value always throws. Any other value is parsed. The class keeps no per-call
 * state, so callers share the one instance returned by getInstance.
 */
package hu.lorrevan.common.config;

import com.google.common.collect.ImmutableList;

import hu.lorrevan.common.base.Collections3;
import hu.lorrevan.common.base.Preconditions2;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

/**
 * General utility class for {@link Properties} objects.
 *
 */
public class PropertiesLoader {

    /**
     * The single shared instance, created eagerly when the class is initialised.
     */
    @Nonnull
    private static final PropertiesLoader INSTANCE = new PropertiesLoader();

    public static PropertiesLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Private so that getInstance is the only way to obtain a loader.
     */
    private PropertiesLoader() {
    }

    public int loadInt(@Nonnull Properties properties, @Nonnull String key) {
        Preconditions2.checkNotNullWithDefaultMessage(properties, "properties");
        Preconditions2.checkNotBlankWithDefaultMessage(key, "key");

        // getProperty returns null when neither the table nor its defaults hold the key, which is
        // how "missing" is told apart from "blank".
        final String value = properties.getProperty(key);

        if (value == null) {
            throw new RuntimeException("Missing property: " + key);
        }

        // Whitespace-only values such as "  " are rejected here with their own message rather than
        // reaching the parser.
        if (StringUtils.isBlank(value)) {
            throw new RuntimeException("Blank value is not allowed for property: " + key);
        }

        // Surrounding whitespace is not trimmed, so " 5" fails here, as does "2147483648", which
        // is out of int range; the NumberFormatException is kept as the cause.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            throw new RuntimeException("Could not parse: " + value + " for property " + key, nfe);
        }
    }

    /**
     * The default covers only an absent key; a present but blank or unparsable value still throws.
     */
    public int loadInt(@Nonnull Properties properties, @Nonnull String key, int defaultValue) {
        Preconditions2.checkNotNullWithDefaultMessage(properties, "properties");
        Preconditions2.checkNotBlankWithDefaultMessage(key, "key");

        final String value = properties.getProperty(key);

        if (value == null) {
            return defaultValue;
        }

        if (StringUtils.isBlank(value)) {
            throw new RuntimeException("Blank value is not allowed for property: " + key);
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            throw new RuntimeException("Could not parse: " + value + " for property " + key, nfe);
        }
    }
    

    /**
     * Same checks as loadInt but parses with Long.parseLong, so values like "2147483648" that
     * overflow an int are accepted.
     */
    public long loadLong(@Nonnull Properties properties, @Nonnull String key) {
        Preconditions2.checkNotNullWithDefaultMessage(properties, "properties");
        Preconditions2.checkNotBlankWithDefaultMessage(key, "key");

        final String value = properties.getProperty(key);

        if (value == null) {
            throw new RuntimeException("Missing property: " + key);
        }

        if (StringUtils.isBlank(value)) {
            throw new RuntimeException("Blank value is not allowed for property: " + key);
        }

        try {
            return Long.parseLong(value);
        } catch (NumberFormatException nfe) {
            throw new RuntimeException("Could not parse: " + value + " for property " + key, nfe);
        }
    }

    /**
     * Returns defaultValue only when the key is absent; blank or malformed values throw as in the
     * two-argument form.
     */
    public long loadLong(@Nonnull Properties properties, @Nonnull String key, long defaultValue) {
        Preconditions2.checkNotNullWithDefaultMessage(properties, "properties");
        Preconditions2.checkNotBlankWithDefaultMessage(key, "key");

        final String value = properties.getProperty(key);

        if (value == null) {
            return defaultValue;
        }

        if (StringUtils.isBlank(value)) {
            throw new RuntimeException("Blank value is not allowed for property: " + key);
        }

        try {
            return Long.parseLong(value);
        } catch (NumberFormatException nfe) {
            throw new RuntimeException("Could not parse: " + value + " for property " + key, nfe);
        }
    }

    /**
     * Unlike Boolean.parseBoolean, anything other than a case-insensitive "true" or "false"
     * throws: "TRUE" gives true, while "yes" or " true" with a leading space is an error.
     */
    public boolean loadBoolean(@Nonnull Properties properties, @Nonnull String key) {
        Preconditions2.checkNotNullWithDefaultMessage(properties, "properties");
        Preconditions2.checkNotBlankWithDefaultMessage(key, "key");

        final String value = properties.getProperty(key);

        if (value == null) {
            throw new RuntimeException("Missing property: " + key);
        }

        if (StringUtils.isBlank(value)) {
            throw new RuntimeException("Blank value is not allowed for property: " + key);
        }

        if (StringUtils.equalsIgnoreCase(value, "true")) {
            return true;
        }
        if (StringUtils.equalsIgnoreCase(value, "false")) {
            return false;
        }

        throw new RuntimeException("Could not parse: " + value + " for boolean property " + key);
    }

    /**
     * Same strict true/false matching as loadBoolean, with defaultValue returned only when the key
     * is absent.
     */
    public boolean loadBoolean(@Nonnull Properties properties, @Nonnull String key, boolean defaultValue) {
        Preconditions2.checkNotNullWithDefaultMessage(properties, "properties");
        Preconditions2.checkNotBlankWithDefaultMessage(key, "key");

        final String value = properties.getProperty(key);

        if (value == null) {
            return defaultValue;
        }

        if (StringUtils.isBlank(value)) {
            throw new RuntimeException("Blank value is not allowed for property: " + key);
        }

        if (StringUtils.equalsIgnoreCase(value, "true")) {
            return true;
        }
        if (StringUtils.equalsIgnoreCase(value, "false")) {
            return false;
        }

        throw new RuntimeException("Could not parse: " + value + " for boolean property " + key);
    }

    /**
     * Returns the entries in the order they appear in the value; a missing or blank property
     * throws instead of yielding an empty list.
     */
    @Nonnull
    public ImmutableList<URI> parseUrlList(@Nonnull Properties properties, @Nonnull String key) {
        Preconditions2.checkNotNullWithDefaultMessage(properties, "properties");
        Preconditions2.checkNotBlankWithDefaultMessage(key, "key");
        
        final String urls = properties.getProperty(key);

        if (urls == null) {
            throw new RuntimeException("Missing property: " + key);
        }

        if (StringUtils.isBlank(urls)) {
            throw new RuntimeException("Blank url list is not allowed for property: " + key);
        }

        // String.split drops trailing empty strings, so "a,b," yields two entries, while "a,,b"
        // keeps an empty middle entry that the next check rejects.
        String[] split = urls.split(",");
        // Entries are not trimmed, so "a, b" passes this check and " b" then reaches parseUrl with
        // its leading space.
        if (StringUtils.isAnyBlank(split)) {
            throw new RuntimeException("Blank url is not allowed for property: " + key + ", value: " + urls);
        }
                
        // Hands the pieces and parseUrl to Collections3.immutableListOf, passing the key along so
        // that a parse error can name the property.
        return Collections3.immutableListOf(split, url -> parseUrl(url, key));        
    }

    /**
     * Wraps the checked URISyntaxException in a RuntimeException so that the lambda above can call
     * it.
     */
    @Nonnull
    private URI parseUrl(@Nonnull String str, @Nonnull String key) {
        try {
            return new URI(str);
        } catch (URISyntaxException e) {
            throw new RuntimeException("Could not parse URL: " + str + " for property " + key, e);
        }
    }
}
