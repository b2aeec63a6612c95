/*
 * Checks locale-aware text lookup. A holder for a name and locale chains through parents from the
 * full locale to the language to the root, and a key found nowhere is answered with the key
 * itself. Texts come from "i18ntest" resources, from map-based providers, or per class along the
 * superclass chain. A provider registered after a lookup does not change the cached holder.
 */
package com.utils.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ResourcePoolTest {

	static class Base {
	}

	static class Middle extends Base {
	}

	static class Derived extends Middle {
	}

	private final ResourcePool pool = ResourcePool.getInstance();

	@Test
	void langFilesFallBackFromFullLocaleToLanguageToRoot() {
		// For hu_HU each key is tried in the full-locale texts first, then in "hu", then in the
		// root texts.
		ResourceHolder holder = ResourcePool.getResourceWithLocale("i18ntest.x", new Locale("hu", "HU"));

		assertEquals("magyar HU", holder.getString("full.only"));
		assertEquals("magyar", holder.getString("language.only"));
		assertEquals("magyar both", holder.getString("both"));
		assertEquals("root", holder.getString("root.only"));
		assertEquals("nowhere", holder.getString("nowhere"));
		// Germany has no texts of its own under this name, so "both" comes from the root.
		assertEquals("root both", ResourcePool.getResourceWithLocale("i18ntest.x", Locale.GERMANY).getString("both"));
	}

	@Test
	void textsHandedInAsMapsAreFoundThroughARegisteredProviderOrWhenAdded() {
		// The outer map keys are locale suffixes: "" for root and "_de" for German. A France
		// lookup finds no matching suffix and falls back to root.
		pool.registerResourceProvider(MapOfMapsResourceProvider.create("maps.registered",
				Map.of("", Map.of("a", "root a", "b", "root b"), "_de", Map.of("a", "de a"))));
		ResourceHolder german = pool.getResource("maps.registered", Locale.GERMANY);
		assertEquals("de a", german.getString("a"));
		assertEquals("root b", german.getString("b"));
		assertEquals("root a", pool.getResource("maps.registered", Locale.FRANCE).getString("a"));

		// addTo puts the provider's texts into the pool directly, found for France through the
		// "_fr_FR" suffix.
		MapOfMapsResourceProvider.create("maps.added", Map.of("_fr_FR", Map.of("a", "fr a"))).addTo(pool);
		assertEquals("fr a", pool.getResource("maps.added", Locale.FRANCE).getString("a"));
	}

	@Test
	void aClassesTextsAreChainedToItsSuperclassesTextsOnce() {
		// The holder answers keys from the class's own texts and, through its parent, from
		// superclass texts.
		ResourceHolder holder = pool.getResource(Derived.class);

		assertEquals("derived", holder.getString("own"));
		assertEquals("base", holder.getString("inherited"));
		assertSame(holder, pool.getResource(Derived.class));
		// Only two holders are chained here: the class's own and a single parent, with nothing
		// above.
		assertNull(holder.getParent().getParent());
	}

	@Test
	void aLocaleWithoutLanguageOrCountryNeverMakesAHolderItsOwnParent() {
		// The root locale's holder has no parent, so a lookup for a missing key ends there and
		// returns the key.
		ResourceHolder root = ResourcePool.getResourceWithLocale("i18ntest.x", Locale.ROOT);
		assertNull(root.getParent());
		assertEquals("missing", root.getString("missing"));

		ResourceHolder hungarian = ResourcePool.getResourceWithLocale("i18ntest.x", new Locale("hu"));
		// A language-only locale gets the very same root holder as its direct parent.
		assertSame(root, hungarian.getParent());
		assertEquals("missing", hungarian.getString("missing"));
	}

	@Test
	void nothingFoundGivesAnEmptyHolderThatAnswersWithTheKey() {
		// Finding no texts at all under the name still gives a holder: an empty one.
		ResourceHolder holder = ResourcePool.getResource("i18ntest.none");

		assertFalse(holder.iterator().hasNext());
		assertEquals("key", holder.getString("key"));
	}

	@Test
	void theCacheAnswersUntilAHolderReplacesIt() {
		ResourceHolder first = pool.getResource("i18ntest.x", Locale.ROOT);
		// Registering a provider for a name already looked up leaves the earlier holder in place.
		pool.registerResourceProvider(MapOfMapsResourceProvider.create("i18ntest.x", Map.of("", Map.of("both", "late"))));
		assertSame(first, pool.getResource("i18ntest.x", Locale.ROOT));

		MapResourceHolder replacement = new MapResourceHolder("replacement", Map.of("both", "replaced"));
		// A holder added directly is served for its name and locale.
		pool.addResourceHolder(new ResourceLocale("i18ntest.cached"), replacement);
		assertEquals("replaced", pool.getResource("i18ntest.cached", Locale.ROOT).getString("both"));
	}
}
