/*
 * Base class for form fields. It holds the name, label, required flag, validation kind and two
 * error messages, and gives subclasses shared checking and formatting. exists tests presence
 * regardless of kind, and validate checks a string against the rule chosen by the Validation enum.
 * formatValue uses the same enum to turn a typed value into display text. Subclasses' getHtml
 * methods read getFieldWidth, formatValue and the required and asterisk flags while rendering.
 */
package net.raldarel.common.html;

import java.util.Date;

import net.raldarel.common.FormatUtility;
import net.raldarel.common.ValidationUtility;

public abstract class Input extends Element{
	private boolean required;
	private boolean showRequiredAsterisk;
	private Validation validation;
	private String doesNotExistError;
	private String invalidError;
	/**
	 * Default size attribute of 20, kept unless the width constructor or setFieldWidth changes it.
	 */
	private int fieldWidth = 20;
	private String formName;
	
	protected Input(String name, String label, boolean required, Validation validation,
	        String doesNotExistError, String invalidError) {
		setName(name);
		setLabel(label);
		// The asterisk is on by default; File checks this flag, while EditableSelect and Password
		// check only isRequired.
		showRequiredAsterisk = true;
		this.required = required;
		this.validation = validation;
		this.doesNotExistError = doesNotExistError;
		this.invalidError = invalidError;
	}
	
	/**
	 * Delegates first so that the default width is set and then overwritten.
	 */
	protected Input(String name, String label, boolean required, Validation validation,
            String doesNotExistError, String invalidError, int fieldWidth) {
	    this(name, label, required, validation, doesNotExistError, invalidError);
	    this.fieldWidth = fieldWidth;
	}
	
	protected int getFieldWidth() {
	    return fieldWidth;
	}
	
	public void setFieldWidth(int fieldWidth) {
        this.fieldWidth = fieldWidth;
    }
	
	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isRequired() {
		return required;
	}
	
	public void setValidation(Validation validation) {
	    this.validation = validation;
	}
	
	public Validation getValidation() {
	    return validation;
	}

	public String getDoesNotExistError() {
		return doesNotExistError;
	}
	
	public void setDoesNotExistError(String doesNotExistError) {
	    this.doesNotExistError = doesNotExistError;
	}

	public String getInvalidError() {
		return invalidError;
	}
	
	public void setInvalidError(String invalidError) {
	    this.invalidError = invalidError;
	}

	/**
	 * Presence check that ignores the validation kind.
	 */
	public boolean exists(String value) {
		return ValidationUtility.isValidString(value);
	}

	/**
	 * Dispatches on the validation kind. BOOLEAN always passes. A null validation and kinds
	 * without a branch, such as IMAGE_FILE or PDF_FILE, fall through to false.
	 */
	public boolean validate(String value) {
		if (Validation.STRING.equals(validation)) {
			return ValidationUtility.isValidString(value);
		} else if (Validation.EMAIL.equals(validation)) {
			return ValidationUtility.isValidEmail(value);
		} else if (Validation.EMAIL_SINGLE.equals(validation)) {
			// Requires a valid address list that holds exactly one entry, so a list of two
			// addresses fails on size.
			if (ValidationUtility.isValidEmail(value)
					&& ValidationUtility.getEmailList(value).size() == 1) {
				return true;
			} else {
				return false;
			}
		} else if (Validation.PHONE.equals(validation)) {
			return ValidationUtility.isValidPhoneNumberFormatMany(value);
		} else if (Validation.PHONE_AS_KEY.equals(validation)) {
			return ValidationUtility.isValidPhoneNumberKey(value);
		} else if (Validation.DATE.equals(validation)) {
			return  ValidationUtility.isValidDate(value);
		} else if (Validation.TIME.equals(validation)) {
			return ValidationUtility.isValidTime(value);
		} else if (Validation.DATE_TIME.equals(validation)) {
			return ValidationUtility.isValidDateTime(value);
		} else if (Validation.ZIPCODE.equals(validation)) {
			return ValidationUtility.isValidZipcode(value);
		} else if (Validation.CURRENCY.equals(validation)) {
			return ValidationUtility.isValidCurrency(value);
		} else if (Validation.CURRENCY_POSITIVE.equals(validation)) {
            // A value the currency check accepts must also parse to zero or more, so "0" and
            // "12.50" can pass but a negative amount fails.
            if (ValidationUtility.isValidCurrency(value) && Float.parseFloat(value) >= 0) {
                return true;
            } else {
                return false;
            }
        } else if (Validation.BOOLEAN.equals(validation)) {
			return true;
		} else if (Validation.INTEGER.equals(validation)) {
			return ValidationUtility.isValidInteger(value);
		} else if (Validation.FLOAT.equals(validation)) {
		    // FLOAT reuses the currency check, so it accepts exactly what isValidCurrency accepts.
		    return ValidationUtility.isValidCurrency(value);
		} else if (Validation.PASSWORD.equals(validation)) {
			// Needs at least four characters: "abc" fails, "abcd" passes if isValidString accepts
			// it.
			if (ValidationUtility.isValidString(value) && value.length() >= 4) {
				return true;
			} else {
				return false;
			}
		} else if (Validation.CC.equals(validation)) {
			// A card number must parse as a long and be 15 or 16 characters long; expiry must be a
			// 6-character integer, CCV 3 or 4 characters, and STATE exactly 2.
			if (ValidationUtility.isValidLong(value) &&
					(value.length() == 15 || value.length() == 16)) {
				return true;
			} else {
				return false;
			}
		} else if (Validation.CC_EXP.equals(validation)) {
			if (ValidationUtility.isValidInteger(value) && value.length() == 6) {
				return true;
			} else {
				return false;
			}
		} else if (Validation.CCV.equals(validation)) {
			if (ValidationUtility.isValidInteger(value) &&
					(value.length() == 3 || value.length() == 4)) {
				return true;
			} else {
				return false;
			}
		} else if (Validation.STATE.equals(validation)) {
			if (ValidationUtility.isValidString(value) && value.length() == 2) {
				return true;
			} else {
				return false;
			}
		} else if (Validation.LONG.equals(validation)) {
		    return ValidationUtility.isValidLong(value);
		}
		return false;
	}
	
	/**
	 * A value of the matching type goes through a type-specific formatter, any other object uses
	 * toString, and null gives "". Kinds without a case, including STRING, cast the value to
	 * String, so callers must pass a String for those.
	 */
	protected String formatValue(Object value) {
		if (value != null) {
			switch (validation) {
				case DATE:
					return value instanceof Date ? FormatUtility.getDateString((Date) value) :
						value.toString();
				case TIME:
					return value instanceof Date ? FormatUtility.getTimeString((Date) value) :
						value.toString();
				case DATE_TIME:
					return value instanceof Date ? FormatUtility.getDateTimeString((Date) value) :
						value.toString();
				case CURRENCY:
					// Currency kinds format a Float with two decimals via formatPrice.
					return value instanceof Float ? FormatUtility.formatPrice((Float) value, 2, false) :
					    value.toString();
				case INTEGER:
					return value instanceof Integer ? Integer.toString((Integer) value) :
					    value.toString();
				case BOOLEAN:
					return value instanceof Boolean ? Boolean.toString((Boolean) value) :
					    value.toString();
				case FLOAT:
				    return value instanceof Float ? Float.toString((Float) value) :
                        value.toString();
				case LONG:
				    return value instanceof Long ? Long.toString((Long) value) :
                        value.toString();
				case CURRENCY_POSITIVE:
                    return value instanceof Float ? FormatUtility.formatPrice((Float) value, 2, false) :
                        value.toString();
				default:
					return (String) value;
			}
		}
		return "";
	}
	
	public void setFormName(String formName) {
        this.formName = formName;
    }
	
	public String getFormName() {
        return formName;
    }
    
    public boolean isShowRequiredAsterisk() {
        return showRequiredAsterisk;
    }

    public void setShowRequiredAsterisk(boolean showRequiredAsterisk) {
        this.showRequiredAsterisk = showRequiredAsterisk;
    }

    /**
     * Kinds listed here but not handled in validate, such as the file kinds, always fail validate
     * and take the String cast in formatValue.
     */
    public enum Validation {
		STRING,EMAIL,DATE,TIME,DATE_TIME,ZIPCODE,PHONE,PHONE_AS_KEY,
		CURRENCY,INTEGER,BOOLEAN,PASSWORD,CC,CC_EXP,CCV,STATE,FLOAT,IMAGE_FILE,
		PDF_FILE,DOC_FILE,EXCEL_FILE,IMAGE_PDF_FILE,IMAGE_PDF_DOC_FILE,
		EMAIL_SINGLE,LONG,CURRENCY_POSITIVE
	}
}
