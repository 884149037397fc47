/*
 * Checks Text.validate for each Validation kind through a table of kinds, each with one accepted
 * and one rejected value. For each row, the accepted value must pass, and both the rejected value
 * and null must fail, except BOOLEAN, which passes every value, null included. Further asserts
 * cover more accepted forms, a file kind, a null kind, and the exists check for blank input.
 */
package net.raldarel.common.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.raldarel.common.html.Input.Validation;

import org.junit.Test;

public class InputValidationTest {

    /**
     * Builds a non-required Text field with the given kind, so only the validation rule decides
     * the result.
     */
    private static boolean valid(Validation validation, String value) {
        return new Text("f", "F", false, validation).validate(value);
    }

    @Test
    public void eachKindAcceptsAndRejects() {
        // Each row is kind, accepted value, rejected value; for example, INTEGER rejects
        // 99999999999 while LONG accepts it, and CURRENCY rejects the grouped "1,000".
        Object[][] cases = {
            {Validation.STRING, "a", " "},
            {Validation.EMAIL, "a@b.com, c@d.org", "a@"},
            {Validation.EMAIL_SINGLE, "a@b.com", "a@b.com, c@d.org"},
            {Validation.PHONE, "(555) 123-4567, 1-555-765-4321", "555-1234"},
            {Validation.PHONE_AS_KEY, "5551234567", "555-123-4567"},
            {Validation.DATE, "03/07/24", ""},
            {Validation.TIME, "02:30 PM", "14:30"},
            {Validation.DATE_TIME, "03/07/24 02:30 PM", "03/07/24"},
            {Validation.ZIPCODE, "12345", "1234"},
            {Validation.CURRENCY, "-1.50", "1,000"},
            {Validation.CURRENCY_POSITIVE, "0", "-1"},
            {Validation.FLOAT, ".5", "x"},
            {Validation.INTEGER, "42", "99999999999"},
            {Validation.LONG, "99999999999", "4.2"},
            {Validation.PASSWORD, "abcd", "abc"},
            {Validation.CC, "378282246310005", "4111-1111-1111-1111"},
            {Validation.CC_EXP, "032027", "03/27"},
            {Validation.CCV, "1234", "12"},
            {Validation.STATE, "MD", "MDX"},
            {Validation.BOOLEAN, "", null},
        };
        for (Object[] c : cases) {
            Validation validation = (Validation) c[0];
            assertTrue(validation + " accepts " + c[1], valid(validation, (String) c[1]));
            // The expected result is the boolean validation == BOOLEAN: true only for BOOLEAN,
            // false for every other kind.
            assertEquals(validation + " on " + c[2], validation == Validation.BOOLEAN, valid(validation, (String) c[2]));
            assertEquals(validation + " on null", validation == Validation.BOOLEAN, valid(validation, null));
        }
        // ZIPCODE also accepts a nine-digit form with a hyphen and a letter-digit postal code with
        // a space.
        assertTrue(valid(Validation.ZIPCODE, "12345-6789"));
        assertTrue(valid(Validation.ZIPCODE, "K1A 0B1"));
        assertTrue(valid(Validation.CC, "4111111111111111"));
        // IMAGE_PDF_FILE rejects a plain file name through validate, and a Text with no validation
        // rejects everything.
        assertFalse(valid(Validation.IMAGE_PDF_FILE, "a.pdf"));
        assertFalse(valid(null, "a"));

        // exists is true only for a value with non-blank text: whitespace-only or null gives
        // false.
        Text text = new Text("f", false, Validation.STRING);
        assertTrue(text.exists("a"));
        assertFalse(text.exists("  "));
        assertFalse(text.exists(null));
    }
}
