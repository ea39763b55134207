/*
 * Chooses a logo drawable resource from an affiliate's logo preferences, with one variant for
 * phones and one for tablets. Both methods treat a null object or a null flag as false. Both flags
 * true picks the combined logo, and only the Rotex flag true picks the Rotex logo. Every other
 * case returns the same default logo.
 */
package eu.zendalio.daikin.ecare.daikinecare.general;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.login.models.AffiliateLogoPreferences;

public class Branding {

    public static int getPreferredLogoPhone(AffiliateLogoPreferences logoPreferences) {

        if (logoPreferences == null) {
            return R.drawable.daikin_ecare_logo;
        }

        // The boxed Boolean flags are null-checked before unboxing, so a missing flag counts as
        // false. For example, showDaikinLogo true with showRotexLogo null falls to the next branch
        // and returns the default logo.
        if (logoPreferences.showDaikinLogo != null && logoPreferences.showDaikinLogo && logoPreferences.showRotexLogo != null && logoPreferences.showRotexLogo) {
            return R.drawable.logo_daikin_rotex_small;
        } else if (logoPreferences.showDaikinLogo != null && logoPreferences.showDaikinLogo) {
            return R.drawable.daikin_ecare_logo;
        } else if (logoPreferences.showRotexLogo != null && logoPreferences.showRotexLogo) {
            return R.drawable.logo_rotex_small;
        }
        return R.drawable.daikin_ecare_logo;
    }


    /**
     * The tablet version: a null preference object or a null Boolean flag counts as false, and
     * the fallback is the default logo.
     */
    public static int getPreferredLogoPad(AffiliateLogoPreferences logoPreferences) {
        if (logoPreferences == null) {
            return R.drawable.daikin_ecare_logo;
        }
        if (logoPreferences.showDaikinLogo != null && logoPreferences.showDaikinLogo && logoPreferences.showRotexLogo != null && logoPreferences.showRotexLogo) {
            // The rules are the same as for phones; only the combined and Rotex-only cases differ,
            // and they use the large drawables.
            return R.drawable.logo_daikin_rotex_big;
        } else if (logoPreferences.showDaikinLogo != null && logoPreferences.showDaikinLogo) {
            return R.drawable.daikin_ecare_logo;
        } else if (logoPreferences.showRotexLogo != null && logoPreferences.showRotexLogo) {
            return R.drawable.logo_rotex_big;
        }
        return R.drawable.daikin_ecare_logo;
    }
}
