/*
 * String constants for request field names, where square brackets express nesting such as
 * customerDetails[email] or address[city]. Fields with several entries, like units, hold a %d slot
 * for the entry index.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.services;

public class FormFieldNames {
    public static final String installationDate = "installationDate";
    public static final String leadId = "leadId";
    public static final String professionalId = "professionalId";
    public static final String customerDetailsFirstName = "customerDetails[firstName]";
    public static final String customerDetailsLastName = "customerDetails[lastName]";
    public static final String customerDetailsEmail = "customerDetails[email]";
    public static final String customerDetailsPhoneNumber = "customerDetails[phoneNumber]";
    public static final String customerDetailsAllowMailing = "customerDetails[allowMailing]";
    public static final String addressStreet = "address[street]";
    public static final String addressNumber = "address[number]";
    public static final String addressPoBox = "address[box]";
    public static final String addressPostalCode = "address[postalCode]";
    public static final String addressCity = "address[city]";
    public static final String addressCountry = "address[country]";
    /**
     * Fill the slot with String.format: String.format(unitsSerial, 0) gives "units[0][serial]" and
     * index 1 gives "units[1][serial]"; used unformatted, the literal %d is sent.
     */
    public static final String unitsSerial = "units[%d][serial]";
    public static final String unitsMaterial = "units[%d][material]";
    public static final String unitsType = "units[%d][type]";
    public static final String fieldCharge = "fieldCharge";
    public static final String commissioningDate = "commissioningDate";
    /**
     * The constant name differs from its value: the field sent is commissioner[performer].
     */
    public static final String commissioner = "commissioner[performer]";
    public static final String commissioningDocument = "commissioningDocument";
    public static final String servicingProfessionalId = "servicing[professionalId]";
    public static final String servicingPerformer = "servicing[performer]";
    public static final String keyAccountEmail = "keyAccountEmail";
    public static final String keyAccountId = "keyAccountId";
    /**
     * The field sent is projectId, not keyAccountProjectId.
     */
    public static final String keyAccountProjectId = "projectId";
    public static final String productRangeId = "productRangeId";
}
