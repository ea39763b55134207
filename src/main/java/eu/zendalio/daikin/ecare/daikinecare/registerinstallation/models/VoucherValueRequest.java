/*
 * Carries a product range, outdoor material codes and a field charge as public fields.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models;

public class VoucherValueRequest {

    public String product_range;
    public String[] outdoor_materials;
    public Float field_charge;
}
