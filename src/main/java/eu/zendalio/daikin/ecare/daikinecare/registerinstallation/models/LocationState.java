/*
 * State of the location step.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models;

import eu.zendalio.daikin.ecare.daikinecare.login.models.Address;

public class LocationState {
    public Boolean validateCityAndCodeSeparately;
    public Address address;
    public Boolean autoFillAddress;
    public CityChoiceItem currentChoice;

    /**
     * validateCityAndCodeSeparately copies autoFillAddress's value once, here. Later changes to
     * one field do not affect the other.
     */
    public LocationState(){
        autoFillAddress = true;
        validateCityAndCodeSeparately = autoFillAddress;
    }
}
