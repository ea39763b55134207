/*
 * Summary record of one installation, as shown in lists. Its helpers give a lead flag that is
 * never null, turn the status into display text, and tell whether a record exists only on the
 * device so far.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.models;

import android.content.Context;

import java.util.Date;

public class Installation {
    public String id;
    public String image;
    public String city;
    public String status;
    public String recap_type;
    public String recap_code;
    public String product_range;
    public String detail_link;
    public Boolean lead;
    public Boolean is_unlinked;
    public String commissioning_professional;
    public Date commissioning_date;
    public InstallationUnit[] units;
    public Integer offlineId;
    /**
     * Returns the lead flag, false when it is not set.
     */
    public Boolean getIsLead(){
        if (lead != null) {
            return this.lead;
        } else {
            return false;
        }
    }

    /**
     * When lead is true, this returns the lead label whatever the status holds.
     */
    public String getLocalizedStatus(Context context) {
        return InstallationStatus.localizeStatus(context, this.status, this.lead);
    }

    /**
     * True only when an offline id is set and the server id is null or empty. For example,
     * offlineId 3 with id "" gives true, while any non-empty id gives false.
     */
    public boolean isScannedOffline() {
        if (offlineId == null || (this.id != null && !this.id.isEmpty())) {
            return false;
        } else {
            return true;
        }
    }
}
