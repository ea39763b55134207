/*
 * Holds the two logo visibility flags, built empty, from explicit values, or copied from an
 * Affiliate.
 */
package eu.zendalio.daikin.ecare.daikinecare.login.models;

public class AffiliateLogoPreferences {
    public Boolean showRotexLogo;
    public Boolean showDaikinLogo;

    public AffiliateLogoPreferences() {
    }

    /**
     * Parameter order is Daikin first, then Rotex, the reverse of the field order.
     */
    public AffiliateLogoPreferences(Boolean showDaikinLogo, Boolean showRotexLogo) {
        this.showRotexLogo = showRotexLogo;
        this.showDaikinLogo = showDaikinLogo;
    }

    /**
     * A null affiliate gives false for both flags, while a present affiliate's flags are copied
     * even when they are null.
     */
    public AffiliateLogoPreferences(Affiliate affiliate) {
        if (affiliate != null) {
            showRotexLogo = affiliate.show_rotex_logo;
            showDaikinLogo = affiliate.show_daikin_logo;
        } else {
            showRotexLogo = false;
            showDaikinLogo = false;
        }
    }

}
