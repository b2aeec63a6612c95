/*
 * Checks Country's lookups by each of its codes and the generic SerializedEnum helpers. Country's
 * by-lookups fall back to _NONE for an unknown or null code instead of throwing. SerializedEnum
 * offers null, default and exception variants. parse and toString convert between a set of
 * countries and text made of vehicle codes.
 */
package hu.lorrevan.common.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.lorrevan.common.entity.SerializedEnum;

import java.util.EnumSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CountryTest {

	@Test
	void countriesAreFoundByEachOfTheirCodes() {
		assertEquals(Country.HUNGARY, Country.byId(22));
		assertEquals(Country.GERMANY, Country.byVehicleCode("D"));
		assertEquals(Country.GERMANY, Country.byOrder00("DEU"));
		// byOrder00 accepts several spellings for one country, but getOrder00 returns only the one
		// checked below.
		assertEquals(Country.GERMANY, Country.byOrder00("$DE"));
		assertEquals(Country.GERMANY, Country.byOrder00("ODE"));
		assertEquals("DEU", Country.GERMANY.getOrder00());
		// byResKey matches a lower-case key.
		assertEquals(Country.UK, Country.byResKey("uk"));
		assertEquals(Country._NONE, Country.byId(99));
		assertEquals(Country._NONE, Country.byVehicleCode("XX"));
		assertEquals(Country._NONE, Country.byOrder00(null));
	}

	@Test
	void parseAndToStringRoundTrip() {
		// Commas, semicolons and spaces all separate codes, and lower case is accepted; the
		// unknown codes "xx" and "1" are dropped rather than failing.
		Set<Country> parsed = Country.parse("d, a;xx 1 h");
		assertEquals(EnumSet.of(Country.AUSTRIA, Country.GERMANY, Country.HUNGARY), parsed);
		// The codes come out in upper case, joined by comma and space, and parsing that text gives
		// back the same set.
		assertEquals("A, D, H", Country.toString(parsed));
		assertEquals(parsed, Country.parse(Country.toString(parsed)));
		// Input holding only spaces gives an empty set.
		assertTrue(Country.parse("  ").isEmpty());
	}

	@Test
	void serializedEnumLookups() {
		assertEquals(Country.ALBANIA, SerializedEnum.valueOfOrNull(Country.class, 1));
		assertNull(SerializedEnum.valueOfOrNull(Country.class, (Integer) null));
		assertEquals(Country.FRANCE, SerializedEnum.valueOfOrDefault(Country.class, "FRA", Country::getOrder00, Country._NONE));
		assertEquals(Country.BELARUS, SerializedEnum.getByName(Country.class, "BEL"));
		// Name lookups ignore case and accept a leading or an inner fragment; "BEL" fits both
		// BELARUS and BELGIUM, and BELARUS is returned.
		assertEquals(Country.BELGIUM, SerializedEnum.getByName(Country.class, "lgi"));
		assertEquals(Country.ALBANIA, SerializedEnum.getByName(Country.class, "a"));
		IllegalArgumentException unknown = assertThrows(IllegalArgumentException.class,
				() -> SerializedEnum.valueOfOrException(Country.class, 64));
		// The message is built from the enum's simple class name and the id.
		assertEquals("No Country exists with id 64", unknown.getMessage());
		assertThrows(IllegalArgumentException.class,
				() -> SerializedEnum.valueOfOrException(Country.class, "?", Country::getVehicleCode, "vehicle code"));
		assertEquals(Set.of(4, 19), SerializedEnum.valuesToIds(EnumSet.of(Country.AUSTRIA, Country.GERMANY)));
		// idsToValues drops an id with no constant, such as 99, instead of mapping it to _NONE as
		// byId does.
		assertEquals(EnumSet.of(Country.AUSTRIA), SerializedEnum.idsToValues(Country.class, Set.of(4, 99)));
	}
}
