package com.lorrevan.countrycodes;

import com.google.common.collect.ImmutableBiMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Eager singleton. Both tables are loaded once, when the class initialises, and are never changed
 * afterwards.
 */
public class CountryCodeHelper {
    @Nonnull
    private final ImmutableBiMap<String, String> countryCodesAlpha2;
    @Nonnull
    private final ImmutableBiMap<String, String> countryCodesAlpha3;

    public static CountryCodeHelper getInstance() {
        return INSTANCE;
    }

    private static final CountryCodeHelper INSTANCE = new CountryCodeHelper();

    /**
     * If the resource is missing, the stream is null and Properties.load throws
     * NullPointerException. That is not wrapped here and fails class initialisation.
     */
    private CountryCodeHelper() {
        try {
            countryCodesAlpha2 = loadMap("CountryCodes_Alpha2.properties");
            countryCodesAlpha3 = loadMap("CountryCodes_Alpha3.properties");
        } catch (IOException x) {
            throw new RuntimeException(x);
        }
    }

    private ImmutableBiMap<String, String> loadMap(@Nonnull String filename) throws IOException {
        try (InputStream inputStream = getClass().getClassLoader().getResourceAsStream(filename)) {
            Properties properties = new Properties();
            properties.load(inputStream);
            // The bimap rejects duplicate values with IllegalArgumentException, so no two keys in
            // a file may share a code. The reverse lookups depend on this.
            return properties.entrySet().stream().collect(ImmutableBiMap.toImmutableBiMap(e -> asString(e.getKey()),
                    e -> asString(e.getValue())));
        }
    }

    private String asString(Object o) {
        // The cast holds because Properties.load only stores String keys and values.
        return (String) o;
    }

    /**
     * FROM ISO codes (Alpha2 or Alpha3) TO i18
     *
     * @param isoCode ISO Alpha2 or Alpha3 identifier
     * @return The i18 identifier
     */
    @Nullable
    public String ISOToI18(@Nullable String isoCode) {
        if (isoCode == null) return null;
        // The length alone picks the table. Any other length returns null. Lookups are
        // case-sensitive.
        if (isoCode.length() == 2) return countryCodesAlpha2.inverse().get(isoCode);
        if (isoCode.length() == 3) return countryCodesAlpha3.inverse().get(isoCode);
        return null;
    }

    /**
     * FROM ISO Alpha2 codes TO i18
     *
     * @param isoCode ISO Alpha2 identifier
     * @return The i18 identifier
     */
    @Nullable
    public String ISOAlpha2ToI18(@Nullable String isoCode) {
        if (isoCode == null) return null;
        if (isoCode.length() != 2) return null;
        return countryCodesAlpha2.inverse().get(isoCode);
    }

    /**
     * FROM ISO Alpha3 codes TO i18
     *
     * @param isoCode ISO Alpha3 identifier
     * @return The i18 identifier
     */
    @Nullable
    public String ISOAlpha3ToI18(@Nullable String isoCode) {
        if (isoCode == null) return null;
        if (isoCode.length() != 3) return null;
        return countryCodesAlpha3.inverse().get(isoCode);
    }

    /**
     * FROM i18 TO ISO Alpha2 codes
     *
     * @param i18Code i18 identifier
     * @return The ISO Alpha2 identifier
     */
    @Nullable
    public String I18ToISOAlpha2(@Nullable String i18Code) {
        if (i18Code == null) return null;
        return countryCodesAlpha2.get(i18Code);
    }

    /**
     * FROM i18 TO ISO Alpha3 codes
     *
     * @param i18Code i18 identifier
     * @return The ISO Alpha3 identifier
     */
    @Nullable
    public String I18ToISOAlpha3(@Nullable String i18Code) {
        if (i18Code == null) return null;
        return countryCodesAlpha3.get(i18Code);
    }

    /**
     * FROM ISO Alpha2 codes TO ISO Alpha3 codes
     *
     * @param isoAlpha2Code ISO Alpha2 identifier
     * @return The ISO Alpha3 identifier
     */
    @Nullable
    public String ISOAlpha2ToISOAlpha3(@Nullable String isoAlpha2Code) {
        if (isoAlpha2Code == null) return null;
        // This goes through the shared i18 key and returns null if the code is missing from either
        // table.
        return I18ToISOAlpha3(ISOToI18(isoAlpha2Code));
    }

    /**
     * FROM ISO Alpha3 codes TO ISO Alpha2 codes
     *
     * @param isoAlpha3Code ISO Alpha3 identifier
     * @return The ISO Alpha2 identifier
     */
    @Nullable
    public String ISOAlpha3ToISOAlpha2(@Nullable String isoAlpha3Code) {
        if (isoAlpha3Code == null) return null;
        return I18ToISOAlpha2(ISOToI18(isoAlpha3Code));
    }
}
