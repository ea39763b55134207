/*
 * Groups the address, added units, commissioning data, service partner choice, end user and lead
 * detail gathered for one installation into one object with public fields.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models;

import eu.zendalio.daikin.ecare.daikinecare.login.models.Address;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationDetail;

public class SubmitInstallationModel {

    public Address address;
    public AddedUnitsData product;
    public AddedCommissioningData commissioningData;
    public AddedServicePartnerChoice servicePartner;
    public AddedEndUser addedEndUser;

    public InstallationDetail leadDetail;
}
