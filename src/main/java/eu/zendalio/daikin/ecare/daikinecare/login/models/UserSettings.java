/*
 * Holds per-user settings from the settings endpoint. It turns the postal_codes map, keyed by
 * country code and then by postal code to city names, into selectable city choices.
 * countryHasPostalCodes tells whether a country has any entry, and restrictedCityChoices flattens
 * that country's entries into CityChoiceItem rows.
 */
package eu.zendalio.daikin.ecare.daikinecare.login.models;

import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.CityChoiceItem;

import java.util.ArrayList;
import java.util.Map;

public class UserSettings {
    public static String TAG = "UserSettings";
    public KeyAccount[] key_accounts;
    public AffiliateProfessional[] affiliate_professionals;
    public Boolean requires_commissioning_document;
    public Boolean allow_book_assistance;
    public String[] countries;
    public Map<String, Map<String, String[]>> postal_codes;

    /**
     * False for a null map, a missing country, a null entry or an empty one.
     */
    public Boolean countryHasPostalCodes(String countryCode) {
        return postal_codes != null && postal_codes.containsKey(countryCode) && postal_codes.get(countryCode) != null && postal_codes.get(countryCode).size() > 0;
    }

    /**
     * For {"BE": {"1000": ["Brussels"], "9999": []}} and "BE", this gives an item labelled "1000
     * Brussels" and a bare "9999" item with an empty city. The order follows the inner map's key
     * iteration.
     */
    public ArrayList<CityChoiceItem> restrictedCityChoices(String countryCode) {
        ArrayList<CityChoiceItem> choices = new ArrayList<>();

        if (postal_codes != null && postal_codes.size() > 0 && postal_codes.containsKey(countryCode)) {
            // A present key with a null map value yields no choices.
            Map<String, String[]> postalCodes = postal_codes.get(countryCode);
            if (postalCodes == null) {
                return choices;
            }
            postalCodes.keySet();

            for (String postalCode : postalCodes.keySet()) {
                String[] cities = postalCodes.get(postalCode);
                if (cities != null && cities.length > 0) {
                    for (String city : cities) {
                        CityChoiceItem restrictedChoice = new CityChoiceItem();
                        restrictedChoice.city = city;
                        restrictedChoice.postal_code = postalCode;
                        restrictedChoice.label = String.format("%s %s", postalCode, city);
                        choices.add(restrictedChoice);
                    }
                } else {
                    // Postal code without known cities
                    CityChoiceItem restrictedChoice = new CityChoiceItem();
                    restrictedChoice.city = "";
                    restrictedChoice.postal_code = postalCode;
                    restrictedChoice.label = postalCode;
                    choices.add(restrictedChoice);
                }
            }

            return choices;
        } else {
            // An unknown country, a null map or an empty map all give a new empty list, never
            // null.
            return new ArrayList<>();
        }
    }

}
