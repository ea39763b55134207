/*
 * Rules for one unit slot in a product range: whether codes are required, how many units fit, and
 * which material codes are accepted.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.models;

import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState;

public class ProductrangeUnit {
    public String type;
    public Boolean serial_and_material_required;
    public Integer maximum_number;
    public String[] material_codes;
    public Boolean active;

    public Boolean hasMaterialCode(String materialCode) {
        // Material codes cannot be verified while offline, so accept any
        if (!ConnectionState.currentlyOnline) {
            return true;
        }

        // When online, the match is exact and case-sensitive, so "abc" does not match "ABC", and
        // materialCode must be non-null.
        for (String knownCode : material_codes) {
            if (materialCode.equals(knownCode)) {
                return true;
            }
        }
        return false;
    }
}
