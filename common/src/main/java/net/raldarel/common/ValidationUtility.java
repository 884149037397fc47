package net.raldarel.common;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Static checks of the values that users type into forms. A null value is never valid and never
 * throws.
 */
public class ValidationUtility {
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	private static final Pattern CURRENCY = Pattern.compile("^[-+]?(\\d+(\\.\\d*)?|\\.\\d+)$");
	private static final Pattern ZIPCODE = Pattern.compile("^(\\d{5}(-\\d{4})?|[A-Za-z]\\d[A-Za-z] ?\\d[A-Za-z]\\d)$");
	private static final Pattern PHONE_KEY = Pattern.compile("^\\d{10}$");

	public static boolean isValidString(String value) {
		return value != null && value.trim().length() > 0;
	}

	/**
	 * One or more addresses, separated by commas, semicolons or spaces.
	 */
	public static boolean isValidEmail(String value) {
		List<String> emails = getEmailList(value);
		if (emails.isEmpty()) {
			return false;
		}
		for (String email : emails) {
			if (!EMAIL.matcher(email).matches()) {
				return false;
			}
		}
		return true;
	}

	public static List<String> getEmailList(String value) {
		List<String> emails = new ArrayList<String>();
		if (value == null) {
			return emails;
		}
		for (String email : value.split("[,;\\s]+")) {
			if (email.length() > 0) {
				emails.add(email);
			}
		}
		return emails;
	}

	public static boolean isValidInteger(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isValidLong(String value) {
		try {
			Long.parseLong(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * A plain number with an optional sign and decimals, without commas.
	 */
	public static boolean isValidCurrency(String value) {
		return value != null && CURRENCY.matcher(value.trim()).matches();
	}

	public static boolean isValidDate(String value) {
		return FormatUtility.getDateFromField(value) != null;
	}

	public static boolean isValidTime(String value) {
		return FormatUtility.getTimeFromString(value) != null;
	}

	public static boolean isValidDateTime(String value) {
		return FormatUtility.getDateTimeFromString(value) != null;
	}

	/**
	 * A US zip code (12345 or 12345-6789) or a Canadian postal code (A1A 1A1, with or without
	 * the space).
	 */
	public static boolean isValidZipcode(String value) {
		return value != null && ZIPCODE.matcher(value.trim()).matches();
	}

	/**
	 * One or more phone numbers of 10 digits, separated by commas. Punctuation is ignored.
	 */
	public static boolean isValidPhoneNumberFormatMany(String value) {
		if (!isValidString(value)) {
			return false;
		}
		for (String phoneNumber : value.split(",")) {
			if (!isValidPhoneNumberKey(FormatUtility.stripPhoneNumber(phoneNumber))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Exactly 10 digits, as stripPhoneNumber stores a phone number.
	 */
	public static boolean isValidPhoneNumberKey(String value) {
		return value != null && PHONE_KEY.matcher(value).matches();
	}
}
