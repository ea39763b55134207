/*
 * Checks the login screen's e-mail check and the MAC address check of a scanned HEM sensor: an
 * e-mail must be non-null, non-empty and complete, and a MAC address must be 16 hex digits or
 * colons.
 */
package eu.zendalio.daikin.ecare.daikinecare.general;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The e-mail check of the login screen and the MAC address check of a scanned HEM sensor. */
@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {

    @Test
    public void emailMustBeNonEmptyAndWellFormed() {
        assertTrue(EmailValidator.validate("installer@example.com"));
        assertFalse(EmailValidator.validate(""));
        // A null e-mail is refused rather than throwing.
        assertFalse(EmailValidator.validate(null));
        assertFalse(EmailValidator.validate("installer@"));
    }

    @Test
    public void macAddressIsSixteenHexDigitsOrColons() {
        assertTrue(StringExtensionKt.isValidMacAddress("0123456789abcdef"));
        // Colons count toward the 16 characters: this form is 16 long, with only 11 hex digits.
        assertTrue(StringExtensionKt.isValidMacAddress("01:23:45:67:89:A"));
        // Fifteen characters are refused, and so is a "g", which is not a hex digit.
        assertFalse(StringExtensionKt.isValidMacAddress("0123456789abcde"));
        assertFalse(StringExtensionKt.isValidMacAddress("0123456789abcdeg"));
    }
}
