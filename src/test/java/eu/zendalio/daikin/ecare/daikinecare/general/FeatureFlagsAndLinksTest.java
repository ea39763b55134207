/*
 * Checks the per-user feature grants that FirebaseConfigurationProvider reads from the
 * ecareFeatures JSON, and the links that LocalizedLinkProvider picks for a language. A grant has
 * three results: true if the user's e-mail is listed, false if a list exists without it, and null
 * if there is no list. The null result leaves the decision to the user's own permission.
 */
package eu.zendalio.daikin.ecare.daikinecare.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import eu.zendalio.daikin.ecare.daikinecare.general.remoteconfiguration.FirebaseConfigurationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The per-user feature grants of the remote configuration, and the localized links. */
@RunWith(RobolectricTestRunner.class)
public class FeatureFlagsAndLinksTest {

    /**
     * The JSON is written to the remote configuration's preferences before a new provider loads,
     * so each call returns a provider that has read exactly this value.
     */
    private FirebaseConfigurationProvider remoteConfiguration(String ecareFeatures) {
        FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("firebase_remote_config", Context.MODE_PRIVATE)
                .edit().putString("ecareFeatures", ecareFeatures).commit();
        FirebaseConfigurationProvider provider = new FirebaseConfigurationProvider();
        provider.load();
        return provider;
    }

    @Test
    public void listedUsersAreGrantedAFeature() {
        // The listed address has capitals but grants the lower-case one, so e-mails are matched
        // without regard to case.
        FirebaseConfigurationProvider provider = remoteConfiguration("{\"featureEparts\":[\"Installer@Example.com\"],\"featureHEMSensorRegistration\":[]}");
        assertTrue(provider.getFeatureEparts("installer@example.com"));
        assertFalse(provider.getFeatureEparts("other@example.com"));
        // An empty list grants nobody and gives false, not null.
        assertFalse(provider.getFeatureHemSensorRegistration("installer@example.com"));
        // no list, or no configuration at all: the user's own permission decides
        assertNull(provider.getFeatureDocuments("installer@example.com"));
        assertNull(remoteConfiguration("").getFeatureEparts("installer@example.com"));
    }

    @Test
    public void linksFollowTheLanguageWithAFallback() {
        Context context = RuntimeEnvironment.getApplication();
        LocalizedLinkProvider links = new LocalizedLinkProvider();
        // fr-FR gets the French terms link, and nl-BE gets a link of its own for Belgian Dutch.
        assertEquals("https://professional.example/fr/terms", links.getLink(context, LocalizedLinkProvider.LocalizedLink.KeyTerms, "fr-FR"));
        assertEquals("https://professional.example/nl-be/privacy", links.getLink(context, LocalizedLinkProvider.LocalizedLink.DataProtection, "nl-BE"));
        // Portuguese has no link of its own here, so the English privacy link is used.
        assertEquals("https://professional.example/en/privacy", links.getLink(context, LocalizedLinkProvider.LocalizedLink.DataProtection, "pt"));
    }
}
