/*
 * Lists European countries as enum constants, each with a numeric id, a resource key, a vehicle
 * code, one land order00 code and any number of sea order00 codes. Static maps index the constants
 * by id, order00 code, vehicle code and resource key, and a static block then adds every sea code
 * to the order00 map, so byOrder00 resolves both kinds. Each by... lookup returns _NONE instead of
 * null when nothing matches, and parse and toString convert between free text of vehicle codes and
 * sets of constants.
 */
package hu.lorrevan.common.map;

import com.google.common.base.Preconditions;

import hu.lorrevan.common.entity.SerializedEnum;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public enum Country implements SerializedEnum {

	// Sorted by ID
	_NONE					(  0,null,				null,	null),
	/**
	 * Arguments after the fourth become order00sea, so "$AL" becomes a second order00 key for
	 * ALBANIA; constants without them get an empty array.
	 */
	ALBANIA					(  1,"albania",			"AL",	"ALB",		"$AL"),
	ANDORRA					(  2,"andorra",			"AND",	"AND"),
	ARMENIA					(  3,"armenia",			"AM",	"ARM"),
	AUSTRIA					(  4,"austria",			"A",	"AUT"),
	AZERBAIJAN				(  5,"azerbaijan",		"AZ",	"AZE",		"$AZ"),
	BELARUS					(  6,"belarus",			"BY",	"BLR"),
	BELGIUM					(  7,"belgium",			"B",	"BEL",		"$BE"),
	BOSNIA_HERZEGOVINA		(  8,"bosniaherzegovina","BIH",	"BIH"),
	BULGARIA				(  9,"bulgaria",		"BG",	"BGR",		"$BG"),
	CROATIA					( 10,"croatia",			"HR",	"HRV",		"$HR"),
	CYPRUS					( 11,"cyprus",			"CY",	"CYP",		"$CY"),
	CZECHIA					( 12,"czech",			"CZ",	"CZE"),
	DENMARK					( 13,"denmark",			"DK",	"DNK",		"$DK"),
	ESTONIA					( 14,"estonia",			"EST",	"EST",		"$EE"),
	FAROE_ISLANDS			( 15,"faroeislands",	"FO",	"FRO",		"$FO"),
	FINLAND					( 16,"finland",			"FIN",	"FIN",      "OFI"),
	FRANCE					( 17,"france",			"F",	"FRA",		"$FR", "OFR"),
	GEORGIA					( 18,"georgia",			"GE",	"GEO",		"$GE"),
	GERMANY					( 19,"germany",			"D",	"DEU",		"$DE", "ODE"),
	GIBRALTAR				( 20,"gibraltar",		"GBZ",	"GIB"),
	GREECE					( 21,"greece",			"GR",	"GRC",      "OGR"),
	HUNGARY					( 22,"hungary",			"H",	"HUN"),
	ICELAND					( 23,"iceland",			"IS",	"ISL",      "$IS"),
	IRELAND					( 24,"ireland",			"IRL",	"IRL",      "$IE", "OIE"),
	ITALY					( 25,"italy",			"I",	"ITA",		"$IT", "OIT"),
	KOSOVO					( 26,"kosovo",			"RKS",	"XKS"),
	LATVIA					( 27,"latvia",			"LV",	"LVA",		"$LV"),
	LIECHTENSTEIN			( 28,"liechtenstein",	"FL",	"LIE"),
	LITHUANIA				( 29,"lithuania",		"LT",	"LTU",		"$LT"),
	LUXEMBOURG				( 30,"luxembourg",		"L",	"LUX"),
	MALTA					( 31,"malta",			"M",	"MLT",      "$MT"),
	MOLDOVA					( 32,"moldova",			"MD",	"MDA"),
	MONACO					( 33,"monaco",			"MC",	"MCO"),
	MONTENEGRO				( 34,"montenegro",		"MNE",	"MNE",		"$ME"),
	NETHERLANDS				( 35,"netherlands",		"NL",	"NLD",      "ONL"),
	NORTH_MACEDONIA			( 36,"macedonia",		"NMK",	"MKD"),
	NORWAY					( 37,"norway",			"N",	"NOR",      "ONO"),
	POLAND					( 38,"poland",			"PL",	"POL",		"$PL", "OPL"),
	PORTUGAL				( 39,"portugal",		"P",	"PRT",      "OPT"),
	ROMANIA					( 40,"romania",			"RO",	"ROU",		"$RO"),
	RUSSIA					( 41,"russia",			"RUS",	"RUS",		"$RU", "ORU"),
	SAN_MARINO				( 42,"sanmarino",		"RSM",	"SMR"),
	SERBIA					( 43,"serbia",			"SRB",	"SRB"),
	SLOVAKIA				( 44,"slovakia",		"SK",	"SVK"),
	SLOVENIA				( 45,"slovenia",		"SLO",	"SVN",		"$SI"),
	SPAIN					( 46,"spain",			"E",	"ESP",		"$ES", "OES"),
	SWEDEN					( 47,"sweden",			"S",	"SWE",      "OSE"),
	SWITZERLAND				( 48,"switzerland",		"CH",	"CHE"),
	TURKEY					( 49,"turkey",			"TR",	"TUR",		"$TR", "OTR"),
	UK						( 50,"uk",				"GB",	"GBR",		"$GB", "OGB"),
	UKRAINE					( 51,"ukraine",			"UA",	"UKR",		"$UA"),
	VATICAN					( 52,"vatican",			"V",	"VAT")
	;

	private final int id;
	private final String resKey;
	private final String vehicleCode;
	private final String order00land;
	private final String[] order00sea;

	private static final Map<Integer, Country> valuesById =
			SerializedEnum.<Country, Integer>createMap(Country.class, Country::getId);

	private static final Map<String, Country> valuesByOrder00 =
			SerializedEnum.<Country, String>createMap(Country.class, Country::getOrder00);

	private static final Map<String, Country> valuesByVehicleCode =
			SerializedEnum.<Country, String>createMap(Country.class, Country::getVehicleCode);

	private static final Map<String, Country> valuesByResKey =
			SerializedEnum.<Country, String>createMap(Country.class, Country::getResKey);

	static {
		// This block must stay below the valuesByOrder00 declaration, because static initializers
		// run in text order and the map would still be null above it. A sea code equal to an
		// existing key would replace that entry.
		for (Country country : Country.values()) {
			for (String c : country.order00sea) {
				valuesByOrder00.put(c, country);
			}
		}
	}

	/**
	 * An id outside 0 to 63 throws here, which fails initialization of the whole enum, not just
	 * one constant.
	 */
	private Country(int id, String resKey, String vehicleCode, String order00land, String... order00sea) {
		int maxId = 63;
		Preconditions.checkArgument(id >= 0 && id <= maxId, "id (%s) not in [0-%s] range", id, maxId);
		this.id = id;
		this.resKey = resKey;
		this.vehicleCode = vehicleCode;
		this.order00land = order00land;
		this.order00sea = order00sea;
	}

	@Override
	public int getId() {
		return id;
	}

	public String getResKey() {
		return resKey;
	}

	public String getOrder00() {
		return order00land;
	}

	public String getVehicleCode() {
		return vehicleCode;
	}

	private static <T> Country getOrDefault(Map<T, Country> map, T key) {
		return map.getOrDefault(key, _NONE);
	}

	@Nonnull
	public static Country byId(int id) {
		// For example, byId(22) gives HUNGARY and byId(99) gives _NONE.
		return getOrDefault(valuesById, id);
	}

	@Nonnull
	public static Country byOrder00(@Nullable String order00) {
		return getOrDefault(valuesByOrder00, order00);
	}

	@Nonnull
	public static Country byVehicleCode(@Nullable String vehicleCode) {
		return getOrDefault(valuesByVehicleCode, vehicleCode);
	}

	@Nonnull
	public static Country byResKey(@Nullable String resKey) {
		return getOrDefault(valuesByResKey, resKey);
	}

	public static Set<Country> parse(String s) {
		// Blank or null input gives an immutable empty set, while other input gives a mutable
		// EnumSet.
		if (StringUtils.isBlank(s)) return Collections.emptySet();

		EnumSet<Country> ret = EnumSet.noneOf(Country.class);
		// Uppercasing lets lower-case input match, and each run of non-letters is one separator:
		// "d, h/ch" becomes D, H and CH, giving GERMANY, HUNGARY and SWITZERLAND. A leading
		// separator yields an empty first token, which is looked up like the rest.
		String[] vehicleCodes = s.toUpperCase().split("[^A-Z]+");
		for (String vehicleCode : vehicleCodes) {
			Country country = byVehicleCode(vehicleCode);
			if (country != _NONE) {
				ret.add(country);
			} else {
				// Unknown codes are reported on standard output and skipped, so parsing never
				// throws on a bad token.
				System.out.println("No country exists with vehicleCode \"" + vehicleCode + "\"");
			}
		}
		return ret;
	}

	public static String toString(Set<Country> countries) {
		// Codes follow the set's iteration order, which for an EnumSet is declaration order:
		// {HUNGARY, AUSTRIA} gives "A, H".
		return countries.stream()
			.map(Country::getVehicleCode)
			.collect(Collectors.joining(", "));
	}
}
