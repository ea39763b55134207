/*
 * Checks plain model rules without Android or a running app: the permissions a User gets from the
 * professional's activities and the affiliate's restriction flag, the Authorization value a
 * TokenApiModel builds, and the logo Branding picks from affiliate preferences. It runs on the
 * plain JUnit runner, using R ids only as constants.
 */
package eu.zendalio.daikin.ecare.daikinecare.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.Branding;
import eu.zendalio.daikin.ecare.daikinecare.login.models.Affiliate;
import eu.zendalio.daikin.ecare.daikinecare.login.models.AffiliateLogoPreferences;
import eu.zendalio.daikin.ecare.daikinecare.login.models.Professional;
import eu.zendalio.daikin.ecare.daikinecare.login.models.TokenApiModel;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;

import org.junit.Test;

/** What a signed-in user may do, the Authorization value of a token and the affiliate's logo. */
public class UserRulesTest {

    private static User professional(String... activities) {
        // Every other professional field stays null; only the activities decide the checks below.
        User user = new User();
        user.professional = new Professional();
        user.professional.activities = activities;
        return user;
    }

    @Test
    public void activitiesDecideWhatAProfessionalMayDo() {
        User installer = professional("installation");
        // The installation activity reads installations but neither adds nor services them; the
        // maintenance activity services them but does not read them.
        assertTrue(installer.canReadInstallations());
        assertFalse(installer.canAddInstallations());
        assertFalse(installer.canServiceInstallations());

        User maintainer = professional("maintenance");
        assertFalse(maintainer.canReadInstallations());
        assertTrue(maintainer.canServiceInstallations());

        User external = new User();
        // A User with no professional counts as external, and external users may read
        // installations.
        assertTrue(external.isExternal());
        assertTrue(external.canReadInstallations());
    }

    @Test
    public void restrictedAffiliateStartsEdoctorOnlyForMaintenance() {
        User installer = professional("installation");
        installer.affiliate = new Affiliate();
        installer.affiliate.has_competences_and_applications_restrictions = true;
        // The restriction flag is a Boolean: true blocks the installer, while false and null both
        // allow the session.
        assertFalse(installer.canStartEDoctorSession(null));
        User maintainer = professional("maintenance");
        // Both users share one Affiliate object, so changing the flag below affects both.
        maintainer.affiliate = installer.affiliate;
        assertTrue(maintainer.canStartEDoctorSession(null));
        installer.affiliate.has_competences_and_applications_restrictions = false;
        assertTrue(installer.canStartEDoctorSession(null));
        // an affiliate without the flag is not restricted
        installer.affiliate.has_competences_and_applications_restrictions = null;
        assertTrue(installer.canStartEDoctorSession(null));
    }

    @Test
    public void tokenBecomesTheAuthorizationValue() {
        TokenApiModel token = new TokenApiModel();
        token.token_type = "bEARER";
        token.access_token = "abc";
        // The token type is recased to "Bearer" whatever case it arrives in, then joined to the
        // access token with a space.
        assertEquals("Bearer abc", token.getToken());
        // offline, the login goes on with an empty token
        assertEquals("null null", new TokenApiModel().getToken());
    }

    @Test
    public void affiliateFlagsPickTheLogo() {
        // No preferences give the default logo on phone and pad; both flags set give the combined
        // logo, the second flag alone gives its own logo, and the first flag with a null second
        // gives the default on a pad.
        assertEquals(R.drawable.daikin_ecare_logo, Branding.getPreferredLogoPhone(null));
        assertEquals(R.drawable.logo_daikin_rotex_small, Branding.getPreferredLogoPhone(new AffiliateLogoPreferences(true, true)));
        assertEquals(R.drawable.logo_rotex_small, Branding.getPreferredLogoPhone(new AffiliateLogoPreferences(false, true)));
        assertEquals(R.drawable.logo_rotex_big, Branding.getPreferredLogoPad(new AffiliateLogoPreferences(false, true)));
        assertEquals(R.drawable.daikin_ecare_logo, Branding.getPreferredLogoPad(new AffiliateLogoPreferences(true, null)));
        assertEquals(R.drawable.daikin_ecare_logo, Branding.getPreferredLogoPad(null));
    }
}
