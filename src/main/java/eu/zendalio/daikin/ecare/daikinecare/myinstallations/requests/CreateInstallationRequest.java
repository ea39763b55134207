/*
 * Body posted to both the installation and the lead create calls. It nests customer, address,
 * unit, performer and document objects. Every field is a public reference or boxed value. For the
 * installation create call, whose Gson converter omits null fields by default, any field left
 * unset is dropped from the JSON rather than sent as null.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.requests;

public class CreateInstallationRequest {
    public String projectId;
    public String leadId;
    public String contractNumber;
    public String productRangeId;
    public CreateInstallationRequestCustomer customerDetails;
    public CreateInstallationRequestAddress address;

    //units
    public CreateInstallationRequestUnit[] units;

    //performers
    public CreateInstallationRequestPerformer commissioner;
    public CreateInstallationRequestPerformer servicing;

    public String professionalId;
    public String commissioningDate;
    public String installationDate;

    public Boolean haasEligible;

    public Float fieldCharge;
    public String keyAccountId;
    public String keyAccountEmail;
    public String ecareToken;

    public CreateInstallationRequestDocument commissioningDocument;
}
