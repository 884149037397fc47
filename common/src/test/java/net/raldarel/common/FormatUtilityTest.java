/*
 * Checks FormatUtility's static parsing and formatting helpers against fixed inputs: dates read
 * from several text forms, end-of-period adjustment, prices, phone numbers, names and text escaped
 * for pages. The expected dates come from the helpers local and utc, so each assertion compares
 * instants rather than printed text. local depends on the JVM zone, and the test comments assume
 * that zone is US/Eastern. One test loads a second copy of FormatUtility through its own class
 * loader, so that copy's static formats are built under a different default zone.
 */
package net.raldarel.common;

import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class FormatUtilityTest {

	/** A date in the JVM's zone, as the formats without a zone read it. */
	private static Date local(String yyyyMMddHHmmss) throws Exception {
		// The pattern needs milliseconds, so every expected value passes three fractional digits;
		// text without them throws a ParseException, which the tests let propagate.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(yyyyMMddHHmmss);
	}

	/**
	 * Uses the same pattern as local but reads the text as UTC, so the expected instants for zoned
	 * or SQL-form inputs don't depend on the JVM zone.
	 */
	private static Date utc(String yyyyMMddHHmmss) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.parse(yyyyMMddHHmmss);
	}

	@Test
	public void dateFromFieldAcceptsItsFormsStrictly() throws Exception {
		assertEquals(local("2020-01-02 10:30:00.000"), FormatUtility.getDateFromField("2020-01-02 10:30:00"));
		assertEquals(local("2020-01-02 10:30:00.000"), FormatUtility.getDateFromField("01/02/20 10:30 AM"));
		// Here the date is split by dashes and the time has PM, so 10:30 PM becomes 22:30 on the
		// same day.
		assertEquals(local("2020-01-02 22:30:00.000"), FormatUtility.getDateFromField("01-02-20 10:30 PM"));
		// Forms with only a date come back at local midnight.
		assertEquals(local("2020-01-02 00:00:00.000"), FormatUtility.getDateFromField("01/02/20"));
		assertEquals(local("2020-01-02 00:00:00.000"), FormatUtility.getDateFromField("01-02-20"));
		assertEquals(local("2020-01-02 00:00:00.000"), FormatUtility.getDateFromField("2020-01-02"));
		// A month and year with no day gives midnight on the first of that month.
		assertEquals(local("2020-01-01 00:00:00.000"), FormatUtility.getDateFromField("01/20"));
		assertEquals(local("2020-02-01 00:00:00.000"), FormatUtility.getDateFromField("02/20"));
		// the month/year form takes the whole field, so days that don't exist are refused
		assertNull(FormatUtility.getDateFromField("02/30/20"));
		assertNull(FormatUtility.getDateFromField("04/31/2020"));
		assertNull(FormatUtility.getDateFromField("13/45/20"));
		// Digits with no separators match none of the forms, and null gives null instead of
		// throwing.
		assertNull(FormatUtility.getDateFromField("20200102"));
		assertNull(FormatUtility.getDateFromField(null));
	}

	@Test
	public void dateTimeFromStringTriesEachPattern() throws Exception {
		Date half10 = local("2020-01-02 10:30:00.000");
		assertEquals(half10, FormatUtility.getDateTimeFromString("01/02/20 10:30 AM"));
		assertEquals(half10, FormatUtility.getDateTimeFromString("01-02-20 10:30 AM"));
		// The AM marker may follow the minutes with or without a space.
		assertEquals(half10, FormatUtility.getDateTimeFromString("01/02/20 10:30AM"));
		assertEquals(half10, FormatUtility.getDateTimeFromString("Jan 2, 2020, 10:30 AM"));
		// ISO text ending in Z is read as UTC, with or without milliseconds, and the 250 ms
		// survive the parse.
		assertEquals(utc("2020-01-02 15:30:00.000"), FormatUtility.getDateTimeFromString("2020-01-02T15:30:00Z"));
		assertEquals(utc("2020-01-02 15:30:00.250"), FormatUtility.getDateTimeFromString("2020-01-02T15:30:00.250Z"));
		// The SQL form is read in the given zone, US/Eastern by default.
		assertEquals(utc("2020-01-02 15:30:00.000"), FormatUtility.getDateTimeFromString("2020-01-02 10:30:00"));
		// In July US/Pacific is on daylight time, seven hours behind UTC, so 10:30 becomes 17:30
		// UTC.
		assertEquals(utc("2020-07-02 17:30:00.000"), FormatUtility.getDateTimeFromString("2020-07-02 10:30:00", "US/Pacific"));
		// Month 13 with day 45 fails here too, so this parse is strict like getDateFromField.
		assertNull(FormatUtility.getDateTimeFromString("13/45/20 10:30AM"));
		assertNull(FormatUtility.getDateTimeFromString("Feb 30, 2020, 10:30 AM"));

		// 15:30 UTC in January is 07:30 in Pacific standard time, eight hours behind, and the
		// printed text ends with the zone abbreviation.
		assertEquals("01/02/20 07:30 AM PST",
				FormatUtility.getDateTimeTimeZone(utc("2020-01-02 15:30:00.000"), TimeZone.getTimeZone("US/Pacific")));
		// parsing a zoned text leaves the shared format in its own zone
		String printed = FormatUtility.getDateTimeTimeZone(utc("2020-01-02 15:30:00.000"));
		// printed is taken before this zoned parse and compared after it, so the assertion below
		// fails if the parse left the shared format in PST.
		assertEquals(utc("2020-01-02 15:30:00.000"), FormatUtility.getDateTimeTimeZone("01/02/20 07:30 AM PST"));
		assertEquals(printed, FormatUtility.getDateTimeTimeZone(utc("2020-01-02 15:30:00.000")));
	}

	@Test
	public void zonedSqlParseLeavesTheSqlFormatInTheJvmZone() throws Exception {
		// a fresh copy of the class, made in a JVM zone other than the library's default
		TimeZone saved = TimeZone.getDefault();
		// The default zone is changed before the copy is loaded, so the copy's static formats are
		// built in UTC.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		URL classes = FormatUtility.class.getProtectionDomain().getCodeSource().getLocation();
		// Only FormatUtility skips parent-first loading: findClass defines it again from the same
		// code location, which gives it fresh static state, while every other class comes from the
		// test's loader.
		try (URLClassLoader fresh = new URLClassLoader(new URL[] { classes }, getClass().getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				return name.equals(FormatUtility.class.getName()) ? findClass(name) : super.loadClass(name, resolve);
			}
		}) {
			Class<?> copy = fresh.loadClass(FormatUtility.class.getName());
			// After a zoned parse through the copy, the SQL printer must still use UTC, printing
			// 15:30 UTC as 15:30:00 and not shifted to Pacific time.
			copy.getMethod("getDateTimeFromString", String.class, String.class).invoke(null, "2020-07-02 10:30:00", "US/Pacific");
			assertEquals("2020-01-02 15:30:00", copy.getMethod("getDateTimeSQLString", Date.class).invoke(null, utc("2020-01-02 15:30:00.000")));
		} finally {
			// Restores the zone for the other tests even when loading or an assertion fails.
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void adjustsToEndOfMonthAndDay() throws Exception {
		Date date = local("2024-02-10 13:45:00.000");
		// 2024 is a leap year, so February ends on the 29th, and the result is the month's last
		// millisecond.
		assertEquals(local("2024-02-29 23:59:59.999"), FormatUtility.adjustDateEndOfMonth(date));
		assertEquals(local("2024-02-10 23:59:59.999"), FormatUtility.adjustDateEndOfDay(date));
		// the days the clocks change in US/Eastern, the zone the tests run in
		assertEquals(local("2020-03-08 23:59:59.999"), FormatUtility.adjustDateEndOfDay(local("2020-03-08 12:00:00.000")));
		assertEquals(local("2020-11-01 23:59:59.999"), FormatUtility.adjustDateEndOfDay(local("2020-11-01 12:00:00.000")));
	}

	@Test
	public void formatsPricesPhonesAndNames() {
		// The float and double overloads both group thousands by default; false drops the
		// separator and keeps the two decimals.
		assertEquals("1,234.50", FormatUtility.formatPrice(1234.5f, 2));
		assertEquals("1234.50", FormatUtility.formatPrice(1234.5f, 2, false));
		assertEquals("1,234.50", FormatUtility.formatPrice(1234.5d, 2));
		assertEquals("1234.50", FormatUtility.formatPrice(1234.5d, 2, false));

		// Ten digits get the area code in parentheses, seven get a dash, other lengths come back
		// as given, and blank input gives null.
		assertEquals("(555) 123-4567", FormatUtility.formatPhoneNumber("5551234567"));
		assertEquals("555-1234", FormatUtility.formatPhoneNumber("5551234"));
		assertEquals("12345", FormatUtility.formatPhoneNumber("12345"));
		assertNull(FormatUtility.formatPhoneNumber(" "));
		// Only digits are kept, and a leading 1 is dropped from eleven digits while a leading 2 is
		// kept.
		assertEquals("5551234567", FormatUtility.stripPhoneNumber("+1 (555) 123-4567"));
		assertEquals("25551234567", FormatUtility.stripPhoneNumber("2-555-123-4567"));

		// The first word becomes the first name and the rest the last name; a single word goes to
		// the last name with an empty first, and null gives two empty strings.
		assertArrayEquals(new String[] { "John", "Quincy Adams" }, FormatUtility.getFirstLastName("John Quincy Adams"));
		assertArrayEquals(new String[] { "", "Cher" }, FormatUtility.getFirstLastName("Cher"));
		assertArrayEquals(new String[] { "", "" }, FormatUtility.getFirstLastName(null));
	}

	@Test
	public void formatsTextForPages() {
		// Angle brackets and ampersands are escaped and CRLF becomes a br tag, while double quotes
		// pass through; getHtmlValue escapes the quotes too, so its output can sit in an
		// attribute.
		assertEquals("a&lt;b&gt; &amp; c<br/>d\"e", FormatUtility.getHtmlString("a<b> & c\r\nd\"e"));
		assertEquals("&lt;i&gt; &quot;q&quot;", FormatUtility.getHtmlValue("<i> \"q\""));
		// Both kinds of quote become hex escapes, so the text fits inside either kind of
		// JavaScript string literal.
		assertEquals("it\\x27s \\x22x\\x22", FormatUtility.getJSString("it's \"x\""));
		// Camel case splits before each capital, and a digit stays with the word before it, so
		// line2Total gives Line2 Total.
		assertEquals("No Visitors", FormatUtility.getLabelFromFieldName("noVisitors"));
		assertEquals("Line2 Total", FormatUtility.getLabelFromFieldName("line2Total"));
		assertEquals("Hello World Usa", FormatUtility.capitalizeWords("hello WORLD usa"));
		// Full state names and dotted abbreviations become two-letter codes; a name that isn't
		// recognised comes back upper-cased.
		assertEquals("VA", FormatUtility.formatState("Virginia"));
		assertEquals("NY", FormatUtility.formatState("n.y."));
		assertEquals("OHIO", FormatUtility.formatState("Ohio"));
		// ZIP+4 is cut to five digits, a Canadian code is upper-cased with its space removed, and
		// four digits give null.
		assertEquals("12345", FormatUtility.formatZipcode("12345-6789"));
		assertEquals("K1A0B1", FormatUtility.formatZipcode("k1a 0b1"));
		assertNull(FormatUtility.formatZipcode("1234"));
		// Escaped ampersands are turned back into plain ones only inside href and src values; the
		// one in the body text stays escaped.
		assertEquals("<p>x &amp; y <a href=\"q?a=1&b=2\">l</a><img src=\"i?c=3&d=4\"></p>",
				FormatUtility.formatAnchorUrlsInHtml("<p>x &amp; y <a href=\"q?a=1&amp;b=2\">l</a><img src=\"i?c=3&amp;d=4\"></p>"));
		// Form encoding: a space becomes a plus, and reserved characters become percent codes.
		assertEquals("a+b%26c%3Dd%2F", FormatUtility.urlEncode("a b&c=d/"));
		// 125 seconds is 2 minutes and 5 seconds, each padded to two digits.
		assertEquals("02:05", FormatUtility.getTimeFromSeconds(125));
		assertEquals(42L, FormatUtility.parseLong("42"));
		// Text that isn't a whole number gives 0 instead of an exception.
		assertEquals(0L, FormatUtility.parseLong("4x"));
	}
}
