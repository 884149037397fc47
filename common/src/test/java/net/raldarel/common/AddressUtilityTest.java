/*
 * Checks AddressUtility's state, street and suffix tables and its address normalization, and
 * checks that its SQL normalization expression gives the same result in PostgreSQL as the Java
 * method. One test clears the cached suffix table by reflection and swaps the thread's context
 * class loader so the next load fails, then checks that a later call still loads the real table.
 * The last test needs a reachable local PostgreSQL database.
 */
package net.raldarel.common;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AddressUtilityTest {

	@Test
	public void statesAndCruft() {
		assertEquals("VA", AddressUtility.getStateAbbreviations().get("VIRGINIA"));
		assertEquals("QC", AddressUtility.getStateAbbreviations().get("QUEBEC"));
		List<String> states = AddressUtility.getStates();
		assertEquals(64, states.size());
		assertEquals(Arrays.asList("AL", "AK"), states.subList(0, 2));
		// NL appears twice among the 64 entries, so the list keeps duplicates.
		assertEquals(2, Collections.frequency(states, "NL"));

		assertEquals("12", AddressUtility.getCruft("12 N MAIN ST"));
		// A leading space makes the result empty.
		assertEquals("", AddressUtility.getCruft(" 12 MAIN"));
	}

	@Test
	public void streetNameSkipsKnownStreetWords() {
		assertEquals("MAIN", AddressUtility.getStreetName("12 N MAIN ST"));
		// Known words are skipped in any case, and the remaining word keeps its original case.
		assertEquals("Oak", AddressUtility.getStreetName("5 North Avenue Oak"));
		// When only known words follow the number, nothing is left.
		assertEquals("", AddressUtility.getStreetName("5 N ST"));
		assertEquals("BLVD", AddressUtility.getStreetAbreviations().get("BOULEVARD"));
		assertEquals("BOULEVARD", AddressUtility.getReverseStreetAbreviations().get("BLVD"));
	}

	@Test
	public void normalizeAddressUsesTheSpreadsheetSuffixes() {
		assertEquals("ST", AddressUtility.getAddressAbbreviations().get("STREET"));
		assertEquals("ST", AddressUtility.getAddressAbbreviations().get("ST"));
		assertEquals(Arrays.asList("AVENUE"), AddressUtility.getReverseAddressAbbreviations().get("AVE"));

		assertEquals("123NORTHMAINST", AddressUtility.normalizeAddress("123 North Main Street"));
		assertEquals("123NORTHMAINST", AddressUtility.normalizeAddress("123 north main st."));
		// Punctuation and spaces are dropped and ROAD becomes RD, but STREAM stays whole because
		// suffixes are replaced only as whole words.
		assertEquals("9STREAMRDAPT2", AddressUtility.normalizeAddress("9 Stream Road, Apt. 2"));
	}

	@Test
	public void anUnreadableSheetIsNotKeptAsAnEmptyTable() throws Exception {
		// Clearing the static cache forces the next call to reload the sheet through the context
		// class loader.
		Field cache = AddressUtility.class.getDeclaredField("addressAbbreviations");
		cache.setAccessible(true);
		cache.set(null, null);
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		// Every resource lookup returns the same bytes, which are not a sheet.
		thread.setContextClassLoader(new ClassLoader(loader) {
			public InputStream getResourceAsStream(String name) {
				return new ByteArrayInputStream("not a sheet".getBytes());
			}
		});
		try {
			AddressUtility.getAddressAbbreviations();
			fail("unreadable sheet read");
		} catch (RuntimeException e) {
		} finally {
			// Restoring the loader in finally keeps the fake loader away from later tests.
			thread.setContextClassLoader(loader);
		}
		// The failed load cached nothing, so this call reads the real sheet.
		assertEquals("ST", AddressUtility.getAddressAbbreviations().get("STREET"));
	}

	@Test
	public void regexpReplaceStatementsNormalizeLikeJavaInPostgres() throws Exception {
		assertEquals("regexp_replace(regexp_replace(regexp_replace(upper(address), '[^A-Za-z0-9 ]', '', 'g'),"
				+ " '(\\ySTREET\\y)', 'ST', 'g'), ' ', '', 'g')",
				AddressUtility.getNormalizeAddressRegExpReplaceStatements("address", "123 North Main Street"));

		try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/raldarel_test",
				"raldarel", "raldarel")) {
			for (String address : new String[] { "123 North Main Street", "17 Hill-Top Road, Court St. #4",
					"9 Stream Avenue", "1 Main" }) {
				String statement = AddressUtility.getNormalizeAddressRegExpReplaceStatements("address", address);
				try (PreparedStatement query = connection.prepareStatement(
						"SELECT " + statement + " FROM (SELECT CAST(? AS text) AS address) a")) {
					query.setString(1, address);
					try (ResultSet result = query.executeQuery()) {
						assertTrue(result.next());
						assertEquals(AddressUtility.normalizeAddress(address), result.getString(1));
					}
				}
			}
		}
	}
}
