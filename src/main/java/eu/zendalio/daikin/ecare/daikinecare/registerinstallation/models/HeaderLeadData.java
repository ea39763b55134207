/*
 * Header summary copied from an installation detail: id, commissioning date and professional, city
 * and a localized status.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models;

import android.content.Context;

import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationDetail;

import java.util.Date;

public class HeaderLeadData {
    public String id;
    public Date commissioning_date;
    public String commissioning_professional;
    public String city;
    public String localized_status;

    public HeaderLeadData() {
    }

    /**
     * Copies field references from leadDetail, which must be non-null. The Context is used only to
     * resolve the localized status text.
     */
    public static HeaderLeadData newInstance(Context context, InstallationDetail leadDetail) {
        HeaderLeadData result = new HeaderLeadData();
        result.id = leadDetail.id;
        result.commissioning_date = leadDetail.commissioning_date;
        result.commissioning_professional = leadDetail.commissioning_professional;
        result.city = leadDetail.city;
        result.localized_status = leadDetail.getLocalizedStatus(context);
        return result;
    }
}
