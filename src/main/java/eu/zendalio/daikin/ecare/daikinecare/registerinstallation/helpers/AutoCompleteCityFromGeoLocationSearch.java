/*
 * Builds a "postal_code city" string for a postal code and a town name from a list of city items,
 * or returns "" when nothing fits. It keeps only items whose postal_code equals the given code; a
 * null list counts as empty. It then returns the only survivor, else an exact city match, else the
 * closest match by FuzzySearch.ratio.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.helpers;

import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.CityChoiceItem;

import java.util.ArrayList;

import me.xdrop.fuzzywuzzy.FuzzySearch;

public class AutoCompleteCityFromGeoLocationSearch {
    /**
     * Returns a new instance on each call; the class keeps no state.
     */
    public static AutoCompleteCityFromGeoLocationSearch defaultInstance() {
        return new AutoCompleteCityFromGeoLocationSearch();
    }

    public String search(
            String codePostal,
            String nomCommune,
            ArrayList<CityChoiceItem> citiesData
    ) {
        ArrayList<CityChoiceItem> cityChoices = new ArrayList<>();
        if (citiesData != null) {
            for (CityChoiceItem c : citiesData) {
                if (c.postal_code.equals(codePostal)) {
                    cityChoices.add(c);
                }
            }
        }


        String returnValue = "";

        // A null town name gives "" even when exactly one item matched the postal code.
        if (nomCommune == null) {
            return returnValue;
        }

        if (cityChoices.size() == 1) {
            CityChoiceItem cityChoice = cityChoices.get(0);
            returnValue = cityChoice.postal_code + " " + cityChoice.city;
        } else if (cityChoices.size() > 1) {
            // Exact match
            Boolean found = false;
            for (CityChoiceItem c : cityChoices) {
                if (nomCommune.equals(c.city)) {
                    found = true;
                    returnValue = c.postal_code + " " + c.city;
                    break;
                }
            }
            if (found == false) {
                // best match
                CityChoiceItem bestMatch = null;
                int score = -1;
                // score starts at -1 and ratios are never negative, so the first item with a city
                // is always taken. The strict > keeps the earlier item on a tie: ratios 80 then 80
                // keep the first.
                for (CityChoiceItem c : cityChoices) {
                    if (c.city == null) {
                        continue;
                    }
                    int extractOne = FuzzySearch.ratio(c.city, nomCommune);
                    if (extractOne > score) {
                        score = extractOne;
                        bestMatch = c;
                    }
                }
                if (bestMatch != null) {
                    returnValue = bestMatch.postal_code + " " + bestMatch.city;
                }
            }
        }


        return returnValue;
    }
}
