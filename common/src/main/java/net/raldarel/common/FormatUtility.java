/*
 * Static helpers that turn dates, prices, phone numbers, names, addresses and markup into display
 * or storage strings, and parse such strings back. The date helpers share one static
 * SimpleDateFormat per pattern, and every use locks that formatter because SimpleDateFormat keeps
 * mutable parse and format state. Methods that need another time zone swap the formatter's zone
 * and put it back inside the same lock, so other callers never see the change. The day and month
 * boundary helpers format a date to "MM/dd/yyyy" and parse it back with getDateFromField to drop
 * the time of day.
 */
package net.raldarel.common;

import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class FormatUtility {
	private static Logger log = Logger.getLogger(FormatUtility.class);
	/**
	 * Used only by the one-argument getDateTimeFromString, and there only for the final
	 * "yyyy-MM-dd HH:mm:ss" attempt.
	 */
	private final static String DEFAULT_TIME_ZONE = "US/Eastern";
	/**
	 * Formatters built without an explicit zone use the JVM default zone until a method swaps it.
	 */
	private static final SimpleDateFormat sdfDate1 = new SimpleDateFormat("MM/dd/yy");
	private static final SimpleDateFormat sdfDate2 = new SimpleDateFormat("MM-dd-yy");
	private static final SimpleDateFormat sdfDate3 = new SimpleDateFormat("yyyyMMdd");
	private static final SimpleDateFormat sdfDate4 = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat sdfDate5 = new SimpleDateFormat("MMMM yyyy");
	private static final SimpleDateFormat sdfDate6 = new SimpleDateFormat("EEE MMMMMMMM dd, yyyy");
	private static final SimpleDateFormat sdfDate7 = new SimpleDateFormat("MM/dd/yyyy");
	private static final SimpleDateFormat sdfDateSQL = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat sdfDateTimeSQL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat sdfDayMonth = new SimpleDateFormat("ddMM");
	private static final SimpleDateFormat sdfDateTimeTimeZone = new SimpleDateFormat("MM/dd/yy hh:mm a z");
	private static final SimpleDateFormat sdfDateTime1 = new SimpleDateFormat("MM/dd/yy hh:mm a");
	private static final SimpleDateFormat sdfDateTime2 = new SimpleDateFormat("MM-dd-yy hh:mm a");
	private static final SimpleDateFormat sdfDateTime3 = new SimpleDateFormat("MM/dd/yy hh:mma");
	private static final SimpleDateFormat sdfDateTime4 = new SimpleDateFormat("MMM d, yyyy, hh:mm a");
	private static final SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a");
	private static final SimpleDateFormat sdfTime1 = new SimpleDateFormat("mm:ss");
	private static final SimpleDateFormat sdfMonth = new SimpleDateFormat("MM/yy");
	private static final SimpleDateFormat sdfDateTimeTimezoneOffset = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	/**
	 * Static fields initialize in text order, so both ISO formatters exist before the array below
	 * is built.
	 */
	private static final SimpleDateFormat sdfISO8601 = getISO8601();
	private static final SimpleDateFormat sdfISO8601MS = getISO8601MS();
	private static final SimpleDateFormat sdfDateShort = new SimpleDateFormat("MM/yy");
	
	/**
	 * Every formatter here is made non-lenient. sdfDate6, sdfDate7, sdfDateSQL,
	 * sdfDateTimeTimeZone, sdfTime1, sdfMonth and sdfDateTimeTimezoneOffset are not listed and
	 * stay lenient.
	 */
	private static final SimpleDateFormat[] dateFormats = { sdfDate1, sdfDate2, sdfDate3, sdfDate4, sdfDate5, sdfDateTimeSQL, sdfDayMonth, sdfDateTime1, sdfDateTime2, sdfDateTime3, sdfDateTime4, sdfTime, sdfISO8601, sdfISO8601MS, sdfDateShort };
	
	static {
		// With leniency off, "13/01/20" fails under "MM/dd/yy" and throws ParseException, where a
		// lenient parse would roll it into January of the next year.
		initializeDateFormats(dateFormats);
	}
	
	/**
	 * The 'Z' is a quoted literal, so no offset is read or written, and the fixed UTC zone decides
	 * the instant.
	 */
	private static SimpleDateFormat getISO8601() {
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		return simpleDate;
	}
	
	private static SimpleDateFormat getISO8601MS() {
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		return simpleDate;
	}
	
	private static void initializeDateFormats(SimpleDateFormat[] dateFormats) {
		for (SimpleDateFormat dateFormat : dateFormats) {
			synchronized (dateFormat) {
				dateFormat.setLenient(false);
			}
		}
	}
	
	/**
	 * Only the length is checked, not the characters. "5551234567" gives "(555) 123-4567" and
	 * "1234567" gives "123-4567". Any other length comes back unchanged, and null or blank input
	 * gives null. The trim is used only for the blank test.
	 */
	public static String formatPhoneNumber(String phoneNumber) {
		if (phoneNumber == null || "".equals(phoneNumber.trim())) return null;
		if (phoneNumber.length() == 10) {
			return "(" + phoneNumber.substring(0,3) + ") " + phoneNumber.substring(3,6) + "-" + phoneNumber.substring(6,10);
		} else if (phoneNumber.length() == 7) {
			return phoneNumber.substring(0,3) + "-" + phoneNumber.substring(3,7);
		}
		
		return phoneNumber;
	}
	
	/**
	 * The Z pattern letter reads a numeric offset such as "-0500". Unparseable text gives null.
	 */
	public static Date getDateTimeTimeZoneOffset(String field) {
		Date date = null;

		if (field == null) return null;

		try {
			synchronized (sdfDateTimeTimezoneOffset) {
				date = sdfDateTimeTimezoneOffset.parse(field);
			}
		} catch (ParseException pe) { }
		
		return date;
	}
	
	/**
	 * The caller's zone is set and the saved zone restored inside the lock, so the shared
	 * formatter keeps its own zone for later calls.
	 */
	public static String getDateTimeTimeZone(Date date, TimeZone timeZone) {
		String formattedDate = null;

		if (date == null) return null;

		synchronized (sdfDateTimeTimeZone) {
			TimeZone previousTimeZone = sdfDateTimeTimeZone.getTimeZone();
			sdfDateTimeTimeZone.setTimeZone(timeZone);
			
			formattedDate = sdfDateTimeTimeZone.format(date);
			
			sdfDateTimeTimeZone.setTimeZone(previousTimeZone);
		}

		return formattedDate;
	}
	
	/**
	 * Formats in the formatter's own zone, which is the JVM default.
	 */
	public static String getDateTimeTimeZone(Date date) {
		String formattedDate = null;

		if (date == null) return null;

		synchronized (sdfDateTimeTimeZone) {
			formattedDate = sdfDateTimeTimeZone.format(date);
		}

		return formattedDate;
	}
	
	/**
	 * A parse that reads a zone name can overwrite the formatter's time zone, so the finally block
	 * puts the saved zone back even after a failed parse.
	 */
	public static Date getDateTimeTimeZone(String field) {
		Date date = null;

		if (field == null) return null;

		try {
			synchronized (sdfDateTimeTimeZone) {
				TimeZone previousTimeZone = sdfDateTimeTimeZone.getTimeZone();
				try {
					date = sdfDateTimeTimeZone.parse(field);
				} finally {
					sdfDateTimeTimeZone.setTimeZone(previousTimeZone);
				}
			}
		} catch (ParseException pe) { }
		
		return date;
	}
	
	/**
	 * Tries patterns in a fixed order and returns the first match, or null if none fits. Two-digit
	 * years fall in the window SimpleDateFormat picks around the current date, and a four-digit
	 * year under "yy" is taken as written.
	 */
	public static Date getDateFromField(String field) {
		Date date = null;
		
		if (field == null) return null;
		
		try {
			synchronized (sdfDateTimeSQL) {
				date = sdfDateTimeSQL.parse(field);	
			}
		}
		catch (ParseException pe) { }
		
		// This try is not guarded by date == null. A failed parse throws before assigning, so an
		// earlier "yyyy-MM-dd HH:mm:ss" match survives.
		try {
			synchronized (sdfDateTime1) {
				date = sdfDateTime1.parse(field);
			}
		}
		catch (ParseException pe) { }
		
		if (date == null) {
			try {
				synchronized (sdfDateTime2) {
					date = sdfDateTime2.parse(field);	
				}
			} 
			catch (ParseException pe) { }
		}

		// Date-only patterns come after the date-time ones because parse(String) ignores trailing
		// text. Tried first, "01/15/20 10:30 AM" would lose its time here.
		if (date == null) {
			try {
				synchronized (sdfDate1) {
					date = sdfDate1.parse(field);
				}
			}
			catch (ParseException pe) { }
		}

		if (date == null) {
			try { 
				synchronized (sdfDate2) {
					date = sdfDate2.parse(field);	
				}
			} 
			catch (ParseException pe) { }
		}
		
		if (date == null) {
			try { 
				synchronized (sdfDate4) {
					date = sdfDate4.parse(field);
				}
			}
			catch (ParseException pe) { }
		}

		if (date == null) {
			// The month/year form must take the whole field, or "02/30/20" would read as 02/2030.
			ParsePosition position = new ParsePosition(0);
			synchronized (sdfDateShort) {
				date = sdfDateShort.parse(field, position);
			}
			// The ParsePosition form returns null instead of throwing. An index short of the
			// length means trailing characters remained, so the match is rejected.
			if (position.getIndex() < field.length()) date = null;
		}
		
		return date;
	}
	
	/**
	 * Only the time is read. The date part defaults to 1 January 1970 in the formatter's zone.
	 */
	public static Date getTimeFromString(String field) {
		Date date = null;
		
		if (field == null) return null;
		
		try { 
			synchronized (sdfTime) {
				date = sdfTime.parse(field);
			}
		} catch (ParseException pe) { }
		
		return date;
	}
	
	public static Date getDateTimeFromString(String field) {
		return getDateTimeFromString(field, DEFAULT_TIME_ZONE);
	}
	
	/**
	 * The timeZone argument applies only to the last, "yyyy-MM-dd HH:mm:ss", attempt; the ISO
	 * forms use UTC and the others the default zone. Only that last failure is logged, and the
	 * result is then null. From sdfDateTime3 on, each lock is held while the next is tried, so the
	 * locks nest in the order sdfDateTime3, sdfDateTime4, sdfISO8601, sdfISO8601MS,
	 * sdfDateTimeSQL.
	 */
	public static Date getDateTimeFromString(String field, String timeZone) {
		Date date = null;
		
		if (field == null) return null;
		
		try {
			synchronized (sdfDateTime1) {
				date = sdfDateTime1.parse(field);
			}
		} catch (ParseException pe) { 
			try {
				synchronized (sdfDateTime2) {
					date = sdfDateTime2.parse(field);
				}
			} catch (ParseException pe2) {
				synchronized(sdfDateTime3) {
					try {
						date = sdfDateTime3.parse(field);
					} catch (ParseException pe3) {
						synchronized (sdfDateTime4) {
							try {
								date = sdfDateTime4.parse(field);
							} catch (ParseException pe4) {
								synchronized (sdfISO8601) {
									try {
										date = sdfISO8601.parse(field);
									} catch (ParseException pe5) {
										synchronized (sdfISO8601MS) {
											try{
												date = sdfISO8601MS.parse(field);
											} catch (ParseException pe6) {
												synchronized (sdfDateTimeSQL) {
													// Saved before the swap and restored in finally, so
													// a failed parse still leaves the shared formatter
													// in its own zone.
													TimeZone previousTimeZone = sdfDateTimeSQL.getTimeZone();
													try {
														sdfDateTimeSQL.setTimeZone(TimeZone.getTimeZone(timeZone));
														date = sdfDateTimeSQL.parse(field);
													} catch (ParseException pe7) {
														log.error(pe7, pe7);
													} finally {
														sdfDateTimeSQL.setTimeZone(previousTimeZone);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

		}

		return date;
	}
	
	public static Date adjustDateBeginningOfMonth(Date date) {
		// This round-trips through "MM/dd/yyyy" to drop the time of day; the four-digit year keeps
		// the century. A null date yields a null parse result, and setDate then throws
		// NullPointerException.
		Date beginningOfMonth = getDateFromField(getDateString(date, false));
		beginningOfMonth.setDate(1);
		
		return beginningOfMonth;
	}
	
	/**
	 * Midnight on the first of the month, plus one month, minus one millisecond. 2020-02-10
	 * becomes 2020-02-01 00:00, then 2020-03-01 00:00, then 2020-02-29 23:59:59.999.
	 */
	public static Date adjustDateEndOfMonth(Date date) {
		DateTime endOfMonth = new DateTime(adjustDateBeginningOfMonth(date));
		endOfMonth = endOfMonth.plusMonths(1);
		endOfMonth = endOfMonth.minusMillis(1);
		
		return endOfMonth.toDate();
	}
	
	/**
	 * A null date formats to "", which parses to null, and Joda reads a null instant as the
	 * current moment. The result is then now, not a midnight.
	 */
	public static Date adjustDateBeginningOfDay(Date date) {
		return new DateTime(getDateFromField(getDateString(date, false))).toDate();
	}
	
	/**
	 * Midnight plus one day minus one millisecond gives 23:59:59.999 of the same local day.
	 */
	public static Date adjustDateEndOfDay(Date date) {
		DateTime calendar = new DateTime(adjustDateBeginningOfDay(date));
		calendar = calendar.plusDays(1);
		calendar = calendar.minusMillis(1);
		
		return calendar.toDate();
	}
	
	/**
	 * Gives UTC with a literal Z, for example "2020-01-15T15:30:00Z". Null gives "".
	 */
	public static String getDateISO8601(Date date) {
		String formattedString = "";
		
		if (date != null) {
			synchronized (sdfISO8601) {
				formattedString = sdfISO8601.format(date);
			}
		}
		
		return formattedString;
	}

	//Short years "MM/dd/yy" used by default.
	public static String getDateString(Date date) {
		return getDateString(date, true);
	}
	
	/**
	 * For 15 January 2020, true gives "01/15/20" and false gives "01/15/2020". The four-digit form
	 * is what the boundary helpers parse back without losing the century.
	 */
	public static String getDateString(Date date, boolean shortYears) {
		String formattedString = "";
		if (date != null) {
			if (shortYears) {
				synchronized (sdfDate1) {
					formattedString = sdfDate1.format(date);
				}
			} else {
				synchronized (sdfDate7) {
					formattedString = sdfDate7.format(date);
				}
			}
		}
		
		return formattedString;
	}
	
	public static String getDateTimeSQLString(Date date) {
		String formattedString = "";
		
		if (date != null) {
			synchronized (sdfDateTimeSQL) {
				formattedString = sdfDateTimeSQL.format(date);
			}
		}
		
		return formattedString;
	}
	
	public static String getMonthString(Date date) {
		String formattedString = "";
		
		if (date != null) {
			synchronized (sdfMonth) {
				formattedString = sdfMonth.format(date);
			}
		}
		
		return formattedString;
	}
	
	public static String getDateSQLString(Date date) {
		String formattedString = "";
		
		if (date != null) {
			synchronized (sdfDateSQL) {
				formattedString = sdfDateSQL.format(date);
			}
		}
		
		return formattedString;
	}
	
	public static String getDayMonth(Date date) {
		String formattedString = "";
		
		if (date != null) {
			synchronized (sdfDayMonth) {
				formattedString = sdfDayMonth.format(date);
			}
		}
		
		return formattedString;
	}
	
	/**
	 * Uses sdfDate4, giving "2020-01-15"; getDateYYYYMMDD below gives "20200115" without dashes.
	 */
	public static String getDateyyyyMMddString(Date date) {
		String formattedString = "";
		
		if (date != null) {
			synchronized (sdfDate4) {
				formattedString = sdfDate4.format(date);
			}
		}
		
		return formattedString;
	}
	
	public static String getMonthYearString(Date date) {
		String formattedString = "";
		
		if (date != null) {
			synchronized (sdfDate5) {
				formattedString = sdfDate5.format(date);
			}
		}
		
		return formattedString;
	}
	
	public static String getDateYYYYMMDD(Date date) {
		String formattedString = "";
		
		if (date != null) {
			synchronized (sdfDate3) {
				formattedString = sdfDate3.format(date);
			}
		}
		
		return formattedString;
	}
	
	public static String getMMMMMMDDYYYY(Date date) {
		String formattedString = "";
		
		if (date != null) {
			synchronized (sdfDate6) {
				formattedString = sdfDate6.format(date);
			}
		}
		
		return formattedString;
	}
	
	public static String getDateTimeString(Date date) {
		String formattedString = "";
		
		if (date != null) {
			synchronized (sdfDateTime1) {
				formattedString = sdfDateTime1.format(date);
			}
		}
		
		return formattedString;
	}
	
	/**
	 * Same swap and restore of the zone as getDateTimeTimeZone, applied to the "MM/dd/yy hh:mm a"
	 * formatter.
	 */
	public static String getDateTimeString(Date date, TimeZone timeZone) {
		String formattedString = "";
		
		if (date != null) {
			synchronized (sdfDateTime1) {
				TimeZone previousTimeZone = sdfDateTime1.getTimeZone();
				
				sdfDateTime1.setTimeZone(timeZone);
				formattedString = sdfDateTime1.format(date);
				sdfDateTime1.setTimeZone(previousTimeZone);
			}
		}
		
		return formattedString;
	}
	
	public static String getTimeString(Date date) {
		String formattedString = "";
		
		if (date != null) {
			synchronized (sdfTime) {
				formattedString = sdfTime.format(date);
			}
		}
		
		return formattedString;
	}
	
	/**
	 * Joda clamps to the last valid day, so 31 January plus one month gives 28 or 29 February. A
	 * negative count moves back.
	 */
	public static Date adjustDateMonths(Date date, int monthsAhead) {
		DateTime calendar = new DateTime(date);
		calendar = calendar.plusMonths(monthsAhead);
		
		return calendar.toDate();
	}
	
	public static String getString(String value) {
		return (value == null) ? "" : value;
	}
	
	public static String getJSString(String value) {
		// Quotes become \x27 and \x22 escapes, so the value can sit inside either kind of
		// JavaScript string quote.
		return (value == null) ? "" : value.replace("'", "\\x27").replace("\"", "\\x22"); 
	}
	
	public static String getHtmlString(String value) {
		// & is replaced first so the & in the later &lt; and &gt; is not escaped again. Carriage
		// returns are dropped and each newline becomes <br/>.
		return (value == null) ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "").replace("\n", "<br/>");
	}
	
	public static String getHtmlValue(String value) {
		// Adds &quot; so the text can go inside a double-quoted HTML attribute.
		return getHtmlString(value).replace("\"", "&quot;");
	}
	
	public static String filterNull(String value) {
		return (value == null) ? "" : value;
	}
	
	public static String formatPrice (float price, int decimals) {
		return formatPrice(price, decimals, true);
	}
	
	/**
	 * Uses the default locale's format with half-up rounding and exactly the given decimals:
	 * 1234.5f with 2 gives "1,234.50" where the locale groups with commas. The float widens
	 * exactly to double, so rounding works on the float's binary value. showComma=false removes
	 * only commas.
	 */
	public static String formatPrice (float price, int decimals, boolean showComma) {
		NumberFormat format = NumberFormat.getInstance();
		format.setRoundingMode(RoundingMode.HALF_UP);
		format.setMaximumFractionDigits(decimals);
		format.setMinimumFractionDigits(decimals);
		String newPrice = format.format(price);
		
		if (!showComma) {
			newPrice = newPrice.replace(",", "");
		}
		
		return newPrice;
	}
	
	public static String formatPrice (double price, int decimals) {
		NumberFormat format = NumberFormat.getInstance();
		format.setRoundingMode(RoundingMode.HALF_UP);
		format.setMaximumFractionDigits(decimals);
		format.setMinimumFractionDigits(decimals);
		
		return format.format(price);
	}
	
	public static String formatPrice (double price, int decimals, boolean showComma) {
		String newPrice = formatPrice(price, decimals);
		
		if (!showComma) {
			newPrice = newPrice.replace(",", "");
		}
		
		return newPrice;
	}
	
	/**
	 * All three parts give "Springfield, IL 62701". A zip code with city or state missing gives
	 * just the zip. Otherwise city and state are joined as they are, so a null prints as the text
	 * null.
	 */
	public static String getCityStateZipcodeString(String city, String state, String zipcode) {
		boolean hasCity = (city != null && city.trim().length() > 0);
		boolean hasState = (state != null && state.trim().length() > 0);
		boolean hasZipcode = (zipcode != null && zipcode.trim().length() > 0);
		
		if (hasCity && hasState && hasZipcode) {
			return city + ", " + state + " " + zipcode;
		}
		else if (hasZipcode) {
			return zipcode;
		}
		return city + ", " + state;
	}
	
	/**
	 * Splits on single spaces and returns {first, last}. "Mary Ann Smith" gives {"Mary", "Ann
	 * Smith"}, a single word is treated as the last name, and blank input gives {"", ""}.
	 */
	public static String[] getFirstLastName(String wholeName) {
		if (wholeName == null) return new String[] { "", "" };
		
		String[] names = wholeName.split(" ");
		if (names.length == 0) return new String[] { "", "" };
		else if (names.length == 1) return new String[] { "", names[0] };
		
		String firstName = names[0];
		String lastName = "";
		
		for (int i = 1; i < names.length; i++) {
			lastName += names[i] + " ";
		}
		
		return new String[] { firstName, lastName.trim() };
	}

	/**
	 * Long.parseLong throws NumberFormatException for null as well as for bad text, so both give
	 * 0.
	 */
	public static long parseLong(String longString) {
		long longValue = 0;
		try {
			longValue = Long.parseLong(longString);
		} catch (NumberFormatException e) {
			
		}
		
		return longValue;
	}

	public static String stripPhoneNumber(String phoneNumber) {
		if (phoneNumber == null) return null;
		
		phoneNumber = phoneNumber.replaceAll("[^\\d]", "");	//Strip all non-numeric characters.
		
		// "+1 (555) 123-4567" strips to "15551234567", and this step drops the leading 1 to leave
		// "5551234567".
		if (phoneNumber.length() == 11 && "1".equals(phoneNumber.substring(0, 1))) {
			//If a phoneNumber is 11 digits long, then check to see if it has a 1 in front and removes it.
			phoneNumber = phoneNumber.substring(1);
		}
		
		return phoneNumber;
	}
	
	public static String getAreaCode(String phoneNumber) {
		String stripped = stripPhoneNumber(phoneNumber);		
		
		String areaCode = "";
		// Any length other than 10 digits after stripping, including null input, gives "".
		if (stripped != null && stripped.length() == 10) {
			areaCode = stripped.substring(0, 3);
		}
		
		return areaCode;
	}
	//	Converts from camel case to readable label. Capitalizes the first letter and puts a space before each later uppercase letter.
//	Example:  getLabelFromFieldName(noVisitors) returns No Visitors
//				getLabelFromFieldName(eodBtcUnspent) returns Eod Btc Unspent
	public static String getLabelFromFieldName(String fieldName) {
		StringBuilder string = new StringBuilder();
		boolean started = false;
		for (char character : fieldName.toCharArray()) {
			if (!started) {
				string.append(("" + character).toUpperCase());
				started = true;
			} else {
				// Characters unchanged by toLowerCase, such as digits and punctuation, count as
				// lowercase and get no space.
				if (("" + character).equals(("" + character).toLowerCase())) {
					string.append(("" + character));
				} else {
					string.append((" " + character));
				}
			}
		}

		return string.toString();
	}
	
	public static String capitalizeWord(String word) {
		if (word.isEmpty()) return word;
		return Character.toUpperCase(word.charAt(0)) + word.substring(1);
	}
	
	/**
	 * The whole string is lowercased first, so "hELLO wORLD" gives "Hello World". Double spaces
	 * yield empty words and stay doubled: "a  b" gives "A  B".
	 */
	public static String capitalizeWords(String words) {
		String[] splitWords = words.toLowerCase().split(" ");
		String capitalizedWords = "";
		
		for (String splitWord : splitWords) {
			String capitalizedWord = capitalizeWord(splitWord);
			capitalizedWords += capitalizedWord + " ";
		}
		
		return capitalizedWords.trim();
	}

	/**
	 * "n.j." becomes "NJ" and "Texas" becomes "TX". The lookup runs before the trim, so " Texas"
	 * stays "TEXAS".
	 */
	public static String formatState(String state) {
		String formattedState = null; 
		if (state == null) return formattedState;

		formattedState = state.toUpperCase().replace(".", "");

		if (getStateFilter().containsKey(formattedState)) {
			formattedState = getStateFilter().get(formattedState);
		}

		return formattedState.trim();
	}

	/**
	 * Builds a new map on every call, and formatState calls it twice.
	 */
	private static Map<String, String> getStateFilter() {
		Map<String, String> stateFilter = new HashMap<String, String>();
		stateFilter.put("ONTARIO", "ON");
		stateFilter.put("VIRGINIA", "VA");
		stateFilter.put("CALIFORNIA", "CA");
		stateFilter.put("RHODE ISLAND", "RI");
		stateFilter.put("FLORIDA", "FL");
		stateFilter.put("ILLINOIS", "IL");
		stateFilter.put("MARYLAND", "MD");
		stateFilter.put("TEXAS", "TX");
		stateFilter.put("NEW JERSEY", "NJ");

		return stateFilter;
	}
	
	/**
	 * Spaces are removed before validation. If ValidationUtility accepts the value, only the part
	 * before any "-" is kept, uppercased, so "12345-6789" gives "12345". Otherwise the result is
	 * null.
	 */
	public static String formatZipcode(String zipcode) {
		if (zipcode == null) return zipcode;
		
		String formattedZipcode = zipcode.replace(" ", "");
		
		if (ValidationUtility.isValidZipcode(formattedZipcode)) {
			return formattedZipcode.split("-")[0].toUpperCase();
		}
		
		return null;
	}
	
	public static String formatAnchorUrlsInHtml(String html) {
		String formattedHtml = html;
		// The pattern matches only tags whose first attribute is href or src, preceded by exactly
		// one space. It turns &amp; back into & inside those tags.
		Pattern p = Pattern.compile("<(img|a) (href|src)=\"([^\"]*)\"([^>]*)>");
		Matcher m = p.matcher(html);
		
		while (m.find()) {
			String matchedText = m.group();
			String formattedMatchedText = matchedText.replace("&amp;", "&");

			// String.replace changes every identical occurrence. A repeated tag is therefore fixed
			// at its first match, and later matches find nothing left to change.
			formattedHtml = formattedHtml.replace(matchedText, formattedMatchedText);
		}
		
		return formattedHtml;
	}
	
	public static String urlEncode(String toEncode) {
		if (toEncode == null) return null;

		// The one-argument URLEncoder.encode uses the platform default charset and turns spaces
		// into "+".
		return URLEncoder.encode(toEncode);
	}
	
	public static String getTimeFromSeconds(int seconds) {
		Date date = new Date();
		String timeString = null;
		
		// seconds * 1000 is computed in int, so values above 2147483 wrap before widening to long.
		date.setTime(seconds * 1000);
		synchronized (sdfTime1) {
			// Formatting in GMT shows the elapsed time without a zone offset. Only minutes and
			// seconds are shown, so 125 gives "02:05" and 3725 gives "02:05" as well.
			sdfTime1.setTimeZone(TimeZone.getTimeZone("GMT"));
			timeString = sdfTime1.format(date);
		}
		
		return timeString;
	}
}
