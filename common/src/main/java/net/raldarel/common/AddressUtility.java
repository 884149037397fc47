/*
 * Provides lookup tables and string normalization for matching postal addresses: a built-in state
 * and province code map, a built-in street suffix map, and a suffix map read from a spreadsheet on
 * the classpath. The static caches are each built once under their own lock and then shared by
 * every caller. getStates and getReverseAddressAbbreviations derive from other caches, so they
 * fetch their source before taking their own lock. normalizeAddress turns an address into a
 * compact uppercase key in Java. getNormalizeAddressRegExpReplaceStatements builds the same
 * sequence of steps as nested SQL regexp_replace calls, so a column can be normalized in the
 * database.
 */
package net.raldarel.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jxl.read.biff.BiffException;

import net.raldarel.common.util.GenericExcelReader;

import org.apache.log4j.Logger;

/**
 * Helpers for address matching: state and street abbreviations and address
 * normalization.
 */
public class AddressUtility {

	private static Logger log = Logger.getLogger(AddressUtility.class);
	/**
	 * Lazily built caches; each is null until its getter first runs, then reused for the life of
	 * the class.
	 */
	private static List<String> states;
	private static Map<String, String> stateAbbreviations;
	private static Map<String, String> addressAbbreviations;
	private static Map<String, List<String>> reverseAbbreviations;
	/**
	 * One lock per cache, so loading the spreadsheet does not block callers that only need the
	 * state tables.
	 */
	private static Object statesLock = new Object();
	private static Object stateAbbreviationsLock = new Object();
	private static Object addressAbbreviationsLock = new Object();
	private static Object reverseAbbreviationsLock = new Object();
	private final static String ABBREVIATIONS_FILE = "AddressAbbreviations.xls";

	/**
	 * Returns the shared cached list itself, holding the two-letter codes (not the names) in map
	 * insertion order; NL appears twice because two names map to it.
	 */
	public static List<String> getStates() {
		Map<String, String> stateAbbreviations = getStateAbbreviations();
		synchronized (statesLock) {
			if (states == null) {
				states = new ArrayList<String>();
				for (Map.Entry<String, String> entry : stateAbbreviations
						.entrySet()) {
					states.add(entry.getValue());
				}
			}
		}
		return states;
	}

	/**
	 * Keys are upper-cased full names and values are codes; LinkedHashMap keeps US states first,
	 * then Canadian provinces, which fixes the order getStates sees. The shared map is returned
	 * directly.
	 */
	public static Map<String, String> getStateAbbreviations() {
		synchronized (stateAbbreviationsLock) {
			if (stateAbbreviations == null) {
				stateAbbreviations = new LinkedHashMap<String, String>();
				// US General States
				stateAbbreviations.put("Alabama".toUpperCase(), "AL");
				stateAbbreviations.put("Alaska".toUpperCase(), "AK");
				stateAbbreviations.put("Arizona".toUpperCase(), "AZ");
				stateAbbreviations.put("Arkansas".toUpperCase(), "AR");

				stateAbbreviations.put("California".toUpperCase(), "CA");
				stateAbbreviations.put("Colorado".toUpperCase(), "CO");
				stateAbbreviations.put("Connecticut".toUpperCase(), "CT");
				stateAbbreviations.put("Delaware".toUpperCase(), "DE");
				stateAbbreviations.put("Florida".toUpperCase(), "FL");
				stateAbbreviations.put("Georgia".toUpperCase(), "GA");
				stateAbbreviations.put("Hawaii".toUpperCase(), "HI");
				stateAbbreviations.put("Idaho".toUpperCase(), "ID");
				stateAbbreviations.put("Illinois".toUpperCase(), "IL");
				stateAbbreviations.put("Indiana".toUpperCase(), "IN");
				stateAbbreviations.put("Iowa".toUpperCase(), "IA");
				stateAbbreviations.put("Kansas".toUpperCase(), "KS");
				stateAbbreviations.put("Kentucky".toUpperCase(), "KY");
				stateAbbreviations.put("Louisiana".toUpperCase(), "LA");
				stateAbbreviations.put("Maine".toUpperCase(), "ME");

				stateAbbreviations.put("Maryland".toUpperCase(), "MD");
				stateAbbreviations.put("Massachusetts".toUpperCase(), "MA");
				stateAbbreviations.put("Michigan".toUpperCase(), "MI");
				stateAbbreviations.put("Minnesota".toUpperCase(), "MN");
				stateAbbreviations.put("Mississippi".toUpperCase(), "MS");
				stateAbbreviations.put("Missouri".toUpperCase(), "MO");
				stateAbbreviations.put("Montana".toUpperCase(), "MT");

				stateAbbreviations.put("Nebraska".toUpperCase(), "NE");
				stateAbbreviations.put("Nevada".toUpperCase(), "NV");
				stateAbbreviations.put("New Hampshire".toUpperCase(), "NH");
				stateAbbreviations.put("New Jersey".toUpperCase(), "NJ");
				stateAbbreviations.put("New Mexico".toUpperCase(), "NM");
				stateAbbreviations.put("New York".toUpperCase(), "NY");
				stateAbbreviations.put("North Carolina".toUpperCase(), "NC");
				stateAbbreviations.put("North Dakota".toUpperCase(), "ND");

				stateAbbreviations.put("Ohio".toUpperCase(), "OH");
				stateAbbreviations.put("Oklahoma".toUpperCase(), "OK");
				stateAbbreviations.put("Oregon".toUpperCase(), "OR");
				stateAbbreviations.put("Pennsylvania".toUpperCase(), "PA");
				stateAbbreviations.put("Rhode Island".toUpperCase(), "RI");
				stateAbbreviations.put("South Carolina".toUpperCase(), "SC");
				stateAbbreviations.put("South Dakota".toUpperCase(), "SD");

				stateAbbreviations.put("Tennessee".toUpperCase(), "TN");
				stateAbbreviations.put("Texas".toUpperCase(), "TX");
				stateAbbreviations.put("Utah".toUpperCase(), "UT");

				stateAbbreviations.put("Vermont".toUpperCase(), "VT");
				stateAbbreviations.put("Virginia".toUpperCase(), "VA");
				stateAbbreviations.put("Washington".toUpperCase(), "WA");
				stateAbbreviations.put("West Virginia".toUpperCase(), "WV");
				stateAbbreviations.put("Wisconsin".toUpperCase(), "WI");
				stateAbbreviations.put("Wyoming".toUpperCase(), "WY");
				// Canada States
				stateAbbreviations.put("Alberta".toUpperCase(), "AB");
				stateAbbreviations
						.put("British Columbia".toUpperCase(), "BC");
				stateAbbreviations.put("Manitoba".toUpperCase(), "MB");
				stateAbbreviations
						.put("New Brunswick".toUpperCase(), "NB");
				stateAbbreviations
						.put("Newfoundland".toUpperCase(), "NL");
				stateAbbreviations.put("Labrador".toUpperCase(), "NL");
				stateAbbreviations
						.put("Nova Scotia".toUpperCase(), "NS");
				stateAbbreviations.put("Northwest Territories".toUpperCase(),
						"NT");
				stateAbbreviations.put("Nunavut".toUpperCase(), "NU");
				stateAbbreviations.put("Ontario".toUpperCase(), "ON");
				stateAbbreviations
						.put("Prince Edward Island".toUpperCase(), "PE");
				stateAbbreviations.put("Quebec".toUpperCase(), "QC");
				stateAbbreviations
						.put("Saskatchewan".toUpperCase(), "SK");
				stateAbbreviations.put("Yukon".toUpperCase(), "YT");
			}
		}
		return stateAbbreviations;

	}

	/**
	 * Returns the first space-separated token of the address.
	 */
	public static String getCruft(String address) {
		// Only an assert; with assertions disabled a null address fails on split instead.
		assert address != null;
		String[] arr = address.split(" ");
		// split drops trailing empty strings, so an address of only spaces yields an empty array
		// and ""; "12 Main St" yields "12".
		return arr.length > 0 ? arr[0] : "";
	}

	/**
	 * Returns the first token after the leading one that is neither a street suffix nor an
	 * abbreviation, in its original case. For example "12 North Main St" skips NORTH and returns
	 * "Main"; "" comes back if every token is known.
	 */
	public static String getStreetName(String address) {
		String cruft = getCruft(address);
		// Drop only the leading token, not every occurrence of it
		String street = address.substring(cruft.length()).trim();
		String[] array = street.split(" ");

		String streetName = "";
		for (String streetElement : array) {
			// Both lookup maps are rebuilt on every call, so this loop creates two fresh maps per
			// token.
			if (!getReverseStreetAbreviations().containsKey(
					streetElement.toUpperCase())
					&& !getStreetAbreviations().containsKey(
							streetElement.toUpperCase())) {
				streetName = streetElement;
				break;
			}
		}
		return streetName;
	}

	/**
	 * Builds a new map on each call; the street map's values are all distinct, so no entry is
	 * overwritten.
	 */
	public static Map<String, String> getReverseStreetAbreviations() {
		Map<String, String> reverseAbreviations = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : getStreetAbreviations()
				.entrySet()) {
			reverseAbreviations.put(entry.getValue(), entry.getKey());
		}
		return reverseAbreviations;
	}

	/**
	 * Not cached: a new map is built per call, so callers may change it without affecting others.
	 */
	public static Map<String, String> getStreetAbreviations() {
		Map<String, String> normalizer = new HashMap<String, String>();
		// DIRECTIONAL
		normalizer.put("NORTH", "N");
		normalizer.put("SOUTH", "S");
		normalizer.put("EAST", "E");
		normalizer.put("WEST", "W");
		normalizer.put("NORTHWEST", "NW");
		normalizer.put("NORTHEAST", "NE");
		normalizer.put("SOUTHWEST", "SW");
		normalizer.put("SOUTHEAST", "SE");
		// ALLEY
		normalizer.put("ALLEY", "ALY");
		// ANNEX
		normalizer.put("ANNEX", "ANX");
		// AVENUE
		normalizer.put("AVENUE", "AVE");
		// BEND
		normalizer.put("BEND", "BND");
		// BOULEVARD
		normalizer.put("BOULEVARD", "BLVD");
		// CIRCLE
		normalizer.put("CIRCLE", "CIR");
		// COURT
		normalizer.put("COURT", "CT");
		// COVE
		normalizer.put("COVE", "CV");
		// CRESCENT
		normalizer.put("CRESCENT", "CRES");
		// CREST
		normalizer.put("CREST", "CRST");
		// CROSSING
		normalizer.put("CROSSING", "XING");
		// DRIVE
		normalizer.put("DRIVE", "DR");
		// EXPRESSWAY
		normalizer.put("EXPRESSWAY", "EXPY");
		// FREEWAY
		normalizer.put("FREEWAY", "FWY");
		// GLEN
		normalizer.put("GLEN", "GLN");
		// GROVE
		normalizer.put("GROVE", "GRV");
		// HARBOR
		normalizer.put("HARBOR", "HBR");
		// HEIGHTS
		normalizer.put("HEIGHTS", "HTS");
		// HIGHWAY
		normalizer.put("HIGHWAY", "HWY");
		// JUNCTION
		normalizer.put("JUNCTION", "JCT");
		// KNOLL
		normalizer.put("KNOLL", "KNL");
		// LANE
		normalizer.put("LANE", "LN");
		// MOUNT
		normalizer.put("MOUNT", "MT");
		// PARKWAY
		normalizer.put("PARKWAY", "PKWY");
		// PLACE
		normalizer.put("PLACE", "PL");
		// POINT
		normalizer.put("POINT", "PT");
		// ROAD
		normalizer.put("ROAD", "RD");
		// STREET
		normalizer.put("STREET", "ST");

		return normalizer;

	}

	/**
	 * Groups the spreadsheet's long forms under their abbreviation, e.g. rows STREET/ST and STR/ST
	 * give ST -> [STREET, STR], in HashMap iteration order.
	 */
	public static Map<String, List<String>> getReverseAddressAbbreviations() {
		Map<String, String> addressAbbreviations = getAddressAbbreviations();
		synchronized (reverseAbbreviationsLock) {
			if (reverseAbbreviations == null) {
				reverseAbbreviations = new HashMap<String, List<String>>();
				for (Map.Entry<String, String> entry : addressAbbreviations
						.entrySet()) {
					// Skips the self-mapping added for each abbreviation, so each list holds only
					// the forms that need replacing.
					if (entry.getValue().equals(entry.getKey())) {
						continue;
					}
					if (!reverseAbbreviations.containsKey(entry.getValue())) {
						reverseAbbreviations.put(entry.getValue(),
								new ArrayList<String>());
					}
					reverseAbbreviations.get(entry.getValue()).add(
							entry.getKey());
				}
			}
		}
		return reverseAbbreviations;
	}

	public static Map<String, String> getAddressAbbreviations() {
		synchronized (addressAbbreviationsLock) {
			if (addressAbbreviations == null) {
				GenericExcelReader reader = new GenericExcelReader();
				List<Map<String, String>> rows = null;
				try {
					// Rows are read through the thread's context class loader and looked up by the
					// keys SUFFIX and ABBREVIATION; a row lacking either throws
					// NullPointerException from toUpperCase.
					rows = reader.getRowMaps(Thread.currentThread()
							.getContextClassLoader()
							.getResourceAsStream(ABBREVIATIONS_FILE));
				} catch (IOException e) {
					// Checked read errors become unchecked; the cache stays null, so the next call
					// tries the load again.
					throw new RuntimeException("Cannot read " + ABBREVIATIONS_FILE, e);
				} catch (BiffException e) {
					throw new RuntimeException("Cannot read " + ABBREVIATIONS_FILE, e);
				}
				addressAbbreviations = new HashMap<String, String>();
				for (Map<String, String> row : rows) {
					String suffix = row.get("SUFFIX").toUpperCase();
					String abbreviation = row.get("ABBREVIATION").toUpperCase();
					addressAbbreviations.put(suffix, abbreviation);
					// Each abbreviation also maps to itself, so an address that is already
					// abbreviated still counts as a match.
					addressAbbreviations.put(abbreviation, abbreviation);
				}
			}
		}

		return addressAbbreviations;
	}

	/**
	 * Builds nested regexp_replace statements that normalize the given field
	 * using the abbreviations found in the address.
	 */
	public static String getNormalizeAddressRegExpReplaceStatements(
			String fieldName, String address) {
		// Same clean-up as normalizeAddress; here it only decides which abbreviations appear,
		// while the SQL itself cleans the field.
		String normalizedAddress = address.toUpperCase().replaceAll(
				"[^A-Z0-9 ]", "");
		Map<String, String> matchedAbbreviations = getAbbreviations(normalizedAddress);
		Map<Integer, String> statements = getSubStatements(
				matchedAbbreviations, normalizedAddress);
		String statement = "";
		String statementKey = null;
		// Entry i replaces the $(i-1)_ENTRY placeholder inside the statement built so far, so
		// entry 0 ends up outermost and the last entry innermost.
		for (int i = 0; i < statements.size(); i++) {
			statementKey = "$" + (i - 1) + "_ENTRY";
			String subStatement = statements.get(i);
			if (i != 0) {
				statement = statement.replace(statementKey, subStatement);
			} else {
				statement = subStatement;
			}
		}
		// Final replacement
		statementKey = "$" + (statements.size() - 1) + "_ENTRY";
		statement = statement.replace(statementKey, fieldName);
		return statement;
	}

	/**
	 * Builds the numbered regexp_replace sub statements, each with a
	 * placeholder for the previous one.
	 */
	private static Map<Integer, String> getSubStatements(
			Map<String, String> matchedAbbreviations, String normalizedAddress) {
		// In the assembled SQL, evaluation runs from the highest index down: upper-case and strip
		// symbols, then each abbreviation replacement, and finally remove spaces at index 0.
		int i = 0;
		Map<Integer, String> statements = new HashMap<Integer, String>();
		statements
				.put(i, "regexp_replace($" + i + "_ENTRY, ' ', '', 'g')");
		i++;

		// Example: if STREET -> ST is the only match, entry 1 is regexp_replace($1_ENTRY,
		// '(\yREVERSE_FORMS)', 'ST', 'g') built from the reverse list; \y is a word boundary in
		// PostgreSQL's regex syntax.
		for (Map.Entry<String, String> entry : matchedAbbreviations.entrySet()) {
			List<String> valuesToMatch = getReverseAddressAbbreviations().get(
					entry.getValue());
			// A matched abbreviation with no longer forms gets no statement; i is not advanced, so
			// the numbering of placeholders stays contiguous.
			if (valuesToMatch == null || valuesToMatch.size() == 0) {
				log.error("No Reverse Address Abbreviations for: "
						+ entry.getValue());
				continue;
			}

			String subStateMent = "regexp_replace($" + i + "_ENTRY, '";
			for (String valueToMatch : valuesToMatch) {
				subStateMent += "(\\y" + valueToMatch + "\\y)|";
			}
			// Drops the trailing "|" left by the alternation loop before closing the pattern and
			// adding the replacement and global flag.
			subStateMent = subStateMent.substring(0, subStateMent.length() - 1)
					+ "', '" + entry.getValue() + "', 'g')";
			statements.put(i, subStateMent);

			i++;
		}
		statements
				.put(i,
						"regexp_replace(upper($"
								+ i
								+ "_ENTRY), '[^A-Za-z0-9 ]', '', 'g')");
		return statements;

	}

	/**
	 * Upper-cases the address, replaces known suffixes with their
	 * abbreviations and removes spaces and other characters.
	 */
	public static String normalizeAddress(String address) {
		// Example: "123 Main Street." becomes "123 MAIN STREET", then "123 MAIN ST" if the sheet
		// maps STREET to ST, then "123MAINST".
		String normalizedAddress = address.toUpperCase().replaceAll(
				"[^A-Z0-9 ]", "");

		Map<String, String> matchedAbbreviations = getAbbreviations(normalizedAddress);
		for (Map.Entry<String, String> matchedAbbreviation : matchedAbbreviations
				.entrySet()) {
			// Replacements run in HashMap order; entries that map an abbreviation to itself change
			// nothing.
			normalizedAddress = normalizedAddress.replaceAll("\\b"
					+ matchedAbbreviation.getKey() + "\\b",
					matchedAbbreviation.getValue());
		}

		// Spaces are removed only after replacement, since the word-boundary matches need them.
		normalizedAddress = normalizedAddress.replace(" ", "");

		return normalizedAddress;
	}

	/**
	 * Returns the address abbreviations whose key appears as a word in the
	 * address.
	 */
	private static Map<String, String> getAbbreviations(String address) {
		// Each key is placed into the pattern as is and must appear as a whole word; the address
		// passed in holds only A-Z, digits and spaces.
		Map<String, String> abbreviations = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : getAddressAbbreviations()
				.entrySet()) {
			if (address.matches(".*\\b" + entry.getKey() + "\\b.*")) {
				abbreviations.put(entry.getKey(), entry.getValue());
			}
		}
		return abbreviations;
	}

}
