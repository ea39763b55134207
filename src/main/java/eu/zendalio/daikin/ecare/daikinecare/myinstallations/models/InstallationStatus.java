/*
 * Turns a raw installation status string into localized display text. A true lead flag takes
 * precedence and always gives the lead label. Otherwise the status is lower-cased and matched
 * against the known constants, each mapped to its own string resource. Any value not matched is
 * returned unchanged.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.models;

import android.content.Context;

import eu.zendalio.daikin.ecare.daikinecare.R;

public class InstallationStatus {
    public final static String REQUESTED = "requested";
    public final static String REGISTERED = "registered";
    public final static String UNPUBLISHED = "unpublished";
    public final static String ACTIVE = "active";
    public final static String REFUSED = "refused";
    public final static String INVALID = "invalid";
    public final static String EXPIRED = "expired";
    public final static String COMMISSIONED = "commissioned";
    /**
     * localizeStatus has no case for this constant, so "unlinked" reaches the default branch and
     * comes back as given.
     */
    public final static String UNLINKED = "unlinked";

    public static String localizeStatus(Context context, String status, Boolean lead) {
        // A null or false lead falls through to the status lookup.
        if (lead == Boolean.TRUE) {
            return context.getString(R.string.installation_status_lead);
        }

        // Lower-casing lets "ACTIVE" or "Active" reach the active case. The status must be
        // non-null at this point.
        switch (status.toLowerCase()) {
            case REQUESTED:
                return context.getString(R.string.installation_status_requested);
            case REGISTERED:
                return context.getString(R.string.installation_status_registered);
            case UNPUBLISHED:
                return context.getString(R.string.installation_status_unpublished);
            case ACTIVE:
                return context.getString(R.string.installation_status_active);
            case REFUSED:
                return context.getString(R.string.installation_status_refused);
            case INVALID:
                return context.getString(R.string.installation_status_invalid);
            case EXPIRED:
                return context.getString(R.string.installation_status_expired);
            case COMMISSIONED:
                return context.getString(R.string.installation_status_commissioned);
            default:
                // Returns the input with its original casing, so "Unlinked" stays "Unlinked".
                return status;
        }
    }
}
