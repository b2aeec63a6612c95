/*
 * Checks that the shared CountryCodeHelper converts between ISO alpha-2 codes, alpha-3 codes and
 * i18n keys, and that bad input gives null. It also checks that every Country other than _NONE
 * round-trips through both code forms.
 */
package com.lorrevan.countrycodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import hu.lorrevan.common.map.Country;

import org.junit.jupiter.api.Test;

class CountryCodeHelperTest {

	private final CountryCodeHelper helper = CountryCodeHelper.getInstance();

	@Test
	void isoCodesConvertThroughTheI18nKey() {
		// ISOToI18 accepts both the two-letter and the three-letter code for the same country.
		assertEquals("hungary", helper.ISOToI18("HU"));
		assertEquals("hungary", helper.ISOToI18("HUN"));
		assertEquals("HU", helper.I18ToISOAlpha2("hungary"));
		assertEquals("HUN", helper.I18ToISOAlpha3("hungary"));
		assertEquals("DEU", helper.ISOAlpha2ToISOAlpha3("DE"));
		assertEquals("GB", helper.ISOAlpha3ToISOAlpha2("GBR"));
		assertEquals("uk", helper.ISOAlpha2ToI18("GB"));
		assertEquals("vatican", helper.ISOAlpha3ToI18("VAT"));
	}

	@Test
	void wrongLengthsAndUnknownCodesGiveNull() {
		assertNull(helper.ISOToI18("H"));
		assertNull(helper.ISOToI18("HUNG"));
		// Matching is case-sensitive, so lowercase "hu" is not found.
		assertNull(helper.ISOToI18("hu"));
		assertNull(helper.ISOAlpha2ToI18("HUN"));
		assertNull(helper.ISOAlpha3ToI18("HU"));
		assertNull(helper.ISOAlpha2ToISOAlpha3("ZZ"));
		assertNull(helper.I18ToISOAlpha2("atlantis"));
		assertNull(helper.ISOToI18(null));
	}

	@Test
	void everyCountryButNoneHasBothCodes() {
		for (Country country : Country.values()) {
			if (country != Country._NONE) {
				// Each round trip goes key, then code, then key, so two countries sharing a code
				// would fail here.
				assertEquals(country.getResKey(), helper.ISOToI18(helper.I18ToISOAlpha2(country.getResKey())));
				assertEquals(country.getResKey(), helper.ISOToI18(helper.I18ToISOAlpha3(country.getResKey())));
			}
		}
	}
}
