/*
 * Checks a UTF-8 properties store. It keeps the loaded file's comments, blank lines and key order
 * on save, and escapes values so that they load back identical. It also tracks whether anything
 * changed since the load or the last save.
 */
package com.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class Utf8PropertyTest {

	/**
	 * The text is encoded as UTF-8 bytes so that accented letters reach the loader exactly.
	 */
	private static Utf8Property load(String text) throws Exception {
		return new Utf8Property(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static String save(Utf8Property property) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		property.save(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	void changedAndAddedValuesAreSavedWithCommentsAndOrderKept() throws Exception {
		// Doubled backslashes in the file text are escapes, so "path" reads back with single
		// backslashes. The two trailing spaces of "kept" come back verbatim on save.
		Utf8Property property = load("# Beállítások\nname=Árvíztűrő\n\npath=C:\\\\dir\\\\file\nkept=as it was  \n");
		assertEquals("C:\\dir\\file", property.get("path"));

		// Holds a newline, quote, backslash, non-ASCII letter, tab and trailing space, each of
		// which must survive save and reload.
		String tricky = "two\nlines, a \"quote\", a back\\slash, ő and a tab\tand a trailing space ";
		property.put("name", tricky);
		property.put("added", "ű");
		assertTrue(property.isChanged());
		String saved = save(property);

		List<String> lines = saved.lines().toList();
		assertEquals("# Beállítások", lines.get(0));
		assertTrue(lines.get(1).startsWith("name=two\\nlines"));
		assertEquals("", lines.get(2));
		// Untouched lines keep their place, and the newly added key is written after them.
		assertEquals(List.of("path=C:\\\\dir\\\\file", "kept=as it was  ", "added=ű"), lines.subList(3, 6));
		// Saving clears the changed flag.
		assertFalse(property.isChanged());

		Utf8Property reloaded = load(saved);
		assertEquals(tricky, reloaded.get("name"));
		assertEquals("ű", reloaded.get("added"));
		assertEquals("C:\\dir\\file", reloaded.get("path"));
	}

	@Test
	void anEqualValueIsNoChangeAndARemovedKeyLeavesTheFile() throws Exception {
		Utf8Property property = load("a=1\nb=2\n");
		// Putting a value equal to the current one is no change, so saveIfChanged writes no bytes.
		property.put("a", "1");
		assertFalse(property.isChanged());
		ByteArrayOutputStream unchanged = new ByteArrayOutputStream();
		property.saveIfChanged(unchanged);
		assertEquals(0, unchanged.size());

		assertEquals("1", property.remove("a"));
		// The removed key's line is gone. The platform line separator is turned into \n before the
		// comparison.
		assertEquals("b=2\n", save(property).replace(System.lineSeparator(), "\n"));

		// A removal through the key-set view also marks the store changed, and saving an empty
		// store writes nothing.
		assertTrue(property.keySet().remove("b"));
		assertTrue(property.isChanged());
		assertEquals("", save(property));
	}

	@Test
	void aLineWithoutEqualsSignIsRejected() {
		// Loading fails with IllegalArgumentException on a line that has no '=' sign.
		assertThrows(IllegalArgumentException.class, () -> load("no separator here\n"));
	}
}
