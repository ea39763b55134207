/*
 * Pairs a postal code with a city and a label. The autocomplete search filters on postal_code and
 * compares on city.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models;

public class CityChoiceItem {
    public String  postal_code;
    public String city;
    public String label;

    public CityChoiceItem() {}

    public CityChoiceItem(String postal_code, String city, String label){
        this.postal_code = postal_code;
        this.city = city;
        this.label = label;
    }

}
