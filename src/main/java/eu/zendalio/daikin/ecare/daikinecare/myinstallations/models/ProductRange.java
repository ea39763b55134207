/*
 * Describes a product range, including the unit slots it allows. findUnit returns the first slot
 * whose type matches, or null.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.models;

public class ProductRange {
    public String name;
    public String image;
    public String coolant_type;
    public String id;
    public Boolean hems_enabled;
    public Boolean has_voucher_creation;
    public ProductrangeUnit[] units;

    public ProductrangeUnit findUnit(String unitType) {
        for (ProductrangeUnit slotUnit : units) {
            // The match is exact and case-sensitive, unlike the ignore-case type checks in
            // InstallationDetail.
            if (slotUnit.type.equals(unitType)) {
                return slotUnit;
            }
        }
        return null;
    }
}
