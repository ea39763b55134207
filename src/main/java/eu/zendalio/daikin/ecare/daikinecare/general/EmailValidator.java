/*
 * Accepts a non-empty character sequence that matches Android's built-in email address pattern;
 * null or empty input gives false.
 */
package eu.zendalio.daikin.ecare.daikinecare.general;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailValidator {

    public static boolean validate(CharSequence charSequence) {
        return !TextUtils.isEmpty(charSequence) &&
                Patterns.EMAIL_ADDRESS.matcher(charSequence).matches();
    }
}
