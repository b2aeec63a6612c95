/*
 * Checks PropertiesLoader's typed readers and XmlUtils' XPath attribute lookup against small
 * in-memory inputs. The properties helper builds the input from alternating keys and values. The
 * tests expect a parsed value for valid text and a default only when the key is absent. Blank,
 * padded, out-of-range or malformed values throw a RuntimeException.
 */
package hu.lorrevan.common.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class PropertiesLoaderTest {

	private final PropertiesLoader loader = PropertiesLoader.getInstance();

	/**
	 * Arguments pair up as key, value, key, value; an odd count would make keyValues[i + 1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Properties properties(String... keyValues) {
		Properties properties = new Properties();
		for (int i = 0; i < keyValues.length; i += 2) {
			properties.setProperty(keyValues[i], keyValues[i + 1]);
		}
		return properties;
	}

	@Test
	void typedValuesAreReadAndDefaultsCoverOnlyAbsentKeys() {
		Properties properties = properties("port", "8080", "big", "3000000000", "on", "TRUE", "off", "false", "blank", " ",
				"urls", "http://a,https://b/c,");
		assertEquals(8080, loader.loadInt(properties, "port"));
		// 3000000000 exceeds Integer.MAX_VALUE (2147483647), so only loadLong can read it; loadInt
		// rejects it in the next test.
		assertEquals(3_000_000_000L, loader.loadLong(properties, "big"));
		// Upper-case TRUE reads as true, while "yes" is rejected in the next test.
		assertTrue(loader.loadBoolean(properties, "on"));
		assertFalse(loader.loadBoolean(properties, "off", true));
		assertEquals(7, loader.loadInt(properties, "absent", 7));
		assertEquals(7L, loader.loadLong(properties, "absent", 7L));
		assertTrue(loader.loadBoolean(properties, "absent", true));
		// The trailing comma adds no element, so the list holds just the two URIs.
		assertEquals(List.of(URI.create("http://a"), URI.create("https://b/c")), loader.parseUrlList(properties, "urls"));

		// A key that is present but blank is an error even when a default is given; the default
		// covers only a missing key.
		assertThrows(RuntimeException.class, () -> loader.loadInt(properties, "blank", 7));
		assertThrows(RuntimeException.class, () -> loader.loadBoolean(properties, "blank", true));
	}

	@Test
	void missingBlankAndUnparsableValuesAreRejected() {
		Properties properties = properties("big", "3000000000", "padded", " 5", "yes", "yes", "blank", "",
				"gap", "http://a,,http://b", "space", "http://a, http://b");
		assertThrows(RuntimeException.class, () -> loader.loadInt(properties, "absent"));
		assertThrows(RuntimeException.class, () -> loader.loadInt(properties, "big"));
		// The leading space is not trimmed, so " 5" fails to parse.
		assertThrows(RuntimeException.class, () -> loader.loadInt(properties, "padded"));
		assertThrows(RuntimeException.class, () -> loader.loadLong(properties, "blank"));
		assertThrows(RuntimeException.class, () -> loader.loadBoolean(properties, "yes"));
		// An empty entry between commas fails, and so does a space after a comma, unlike the
		// trailing comma accepted above.
		assertThrows(RuntimeException.class, () -> loader.parseUrlList(properties, "gap"));
		assertThrows(RuntimeException.class, () -> loader.parseUrlList(properties, "space"));
		assertThrows(RuntimeException.class, () -> loader.parseUrlList(properties, "blank"));
		// A blank key is rejected as IllegalArgumentException, a narrower type than the
		// RuntimeException the value errors are checked for.
		assertThrows(IllegalArgumentException.class, () -> loader.loadInt(properties, " "));
	}

	@Test
	void anAttributeIsReadByXPath() throws Exception {
		String xml = "<c><a id=\"1\"/><b id=\"2\" name=\"x\"/></c>";
		// Each call gets a fresh stream, because parsing reads the stream to its end.
		assertEquals(Optional.of("x"), XmlUtils.getAttributeValue(new ByteArrayInputStream(xml.getBytes()), "/c/b/@name"));
		// An element that matches but lacks the attribute gives an empty Optional rather than an
		// error.
		assertEquals(Optional.empty(), XmlUtils.getAttributeValue(new ByteArrayInputStream(xml.getBytes()), "/c/a/@name"));
		// //@id matches two attributes and /c/a selects an element, not an attribute; both are
		// rejected.
		assertThrows(IllegalArgumentException.class,
				() -> XmlUtils.getAttributeValue(new ByteArrayInputStream(xml.getBytes()), "//@id"));
		assertThrows(IllegalArgumentException.class,
				() -> XmlUtils.getAttributeValue(new ByteArrayInputStream(xml.getBytes()), "/c/a"));
	}
}
