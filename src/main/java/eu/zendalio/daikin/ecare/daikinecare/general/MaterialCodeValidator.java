/*
 * Checks a typed material code against the entries of an adapter. Returns the string resource id
 * of the problem, or null when the code is acceptable.
 */
package eu.zendalio.daikin.ecare.daikinecare.general;

import android.widget.ArrayAdapter;

import eu.zendalio.daikin.ecare.daikinecare.R;

public class MaterialCodeValidator {

    public Integer validate(String materialCode, ArrayAdapter<String> materialCodes) {
        // materialCode must not be null, since length() is called first; an empty code is reported
        // as required before the list is scanned.
        if (materialCode.length() == 0) {
            return R.string.field_is_required;
        } else {
            boolean isValid = false;
            for (int index = 0; index < materialCodes.getCount(); index++) {
                // The match is exact and case-sensitive, and whitespace is not trimmed, so " ABC"
                // fails where "ABC" is listed.
                if (materialCode.equals(materialCodes.getItem(index))) {
                    isValid = true;
                    break;
                }
            }
            if (!isValid) {
                return R.string.provide_valid_material_code;
            }
        }
        return null;
    }
}
