/*
 * Checks that the whole string is exactly 16 characters, each a hex digit or colon.
 */
package eu.zendalio.daikin.ecare.daikinecare.general

import java.util.regex.Pattern

fun String.isValidMacAddress() : Boolean {
    val pattern = "^[a-fA-F0-9:]{16}$"

    val p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE)
    val m = p.matcher(this)

    return m.matches()
}
