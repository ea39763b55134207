/*
 * Full record of one installation for its detail view: identifiers, status, warranty, vouchers,
 * product range, units, addresses and the linked parties. Besides holding fields, it builds a
 * display title from the localized status and the product range name. It also picks out the first
 * indoor unit, or the first tank unit with a material code, by scanning the units array in order.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.models;

import android.content.Context;

import eu.zendalio.daikin.ecare.daikinecare.general.WordUtils;
import eu.zendalio.daikin.ecare.daikinecare.login.models.Address;
import eu.zendalio.daikin.ecare.daikinecare.login.models.AffiliateProfessional;

import java.util.Date;

public class InstallationDetail {
    public String id;
    public String image;
    public String city;
    public String status;
    public String recap_type;
    public String recap_code;
    public String commissioning_professional;
    public String code;
    public WarrantyDates warranty_dates;
    public Voucher[] vouchers;
    public ProductRange product_range;
    public Boolean lead;
    public Boolean is_unlinked;
    public Date commissioning_date;
    public InstallationUnit[] units;
    public Address installation_address;
    public Customer customer_details;
    public String commissioning_assistant_date;
    public EDoctorArticle[] e_doctor_articles;
    public String dcs_monitoring_url;
    public KeyAccountDetail current_key_account;
    public KeyAccountProjectDetail current_key_account_project;
    public AffiliateProfessional service_partner;
    public EndUser current_end_user;

    /**
     * Returns the stored flag as it is, which may be null when the field was never set.
     */
    public Boolean getIsLead(){
        return this.lead;
    }

    public String getLocalizedStatus(Context context) {
        return InstallationStatus.localizeStatus(context, this.status, this.lead);
    }

    /**
     * Passes the localized status through WordUtils.capitalize, then appends the range name in
     * double quotes after a space. This needs product_range to be set.
     */
    public String getTitle(Context context) {
        return String.format("%s \"%s\"", WordUtils.capitalize(getLocalizedStatus(context)), this.product_range.name);
    }

    /**
     * Returns the first unit whose type equals "indoor", ignoring case. Units with a null type are
     * skipped, and null is returned when nothing matches.
     */
    public InstallationUnit getNullOrFirstIndoorInstallationUnit() {
        for (int i = 0; i < this.units.length; i++) {
            if (this.units[i].type != null && this.units[i].type.equalsIgnoreCase("indoor")) {
                return this.units[i];
            }
        }
        return null;
    }

    /**
     * Same scan for type "tank", but a tank unit also needs a non-empty material code to count, so
     * a tank with material_code "" is passed over.
     */
    public InstallationUnit getNullOrFirstTankInstallationUnit() {
        for (int i = 0; i < this.units.length; i++) {
            if (this.units[i].type != null && this.units[i].material_code != null && !this.units[i].material_code.equals("") && this.units[i].type.equalsIgnoreCase("tank")) {
                return this.units[i];
            }
        }
        return null;
    }
}
