/*
 * Pins the default LanguageMap's rules: how a device or profile language tag is turned into a
 * stored code, how that code is widened for the configurator, which display name each code gets,
 * and how the data hub language follows the user stored in SettingsService.
 */
package eu.zendalio.daikin.ecare.daikinecare.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import eu.zendalio.daikin.ecare.daikinecare.login.models.Professional;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The language codes: a device or profile language to the stored code, to the configurator's and the data hub's. */
@RunWith(RobolectricTestRunner.class)
public class LanguageMapTest {
    private final LanguageMap map = LanguageMap.getDefaultInstance();

    @Test
    public void languagesMapToTheStoredCodes() {
        // Case does not matter ("EN" gives en-GB); a bare "nl" gives the Belgian form while
        // "nl-NL" stays; an unknown region such as "de-CH" falls back to bare "de"; an unknown
        // language such as "ja" falls back to en-GB.
        assertEquals("en-GB", map.mapFrom("EN"));
        assertEquals("en-GB", map.mapFrom("en-GB"));
        assertEquals("fr-FR", map.mapFrom("fr"));
        assertEquals("nl-BE", map.mapFrom("nl"));
        assertEquals("nl-NL", map.mapFrom("nl-NL"));
        assertEquals("de", map.mapFrom("de-CH"));
        assertEquals("en-GB", map.mapFrom("ja"));
        // The configurator form adds a region to a bare code, keeps a full code as it is and
        // passes null through.
        assertEquals("de-DE", map.convertToDaikinLanguage("de"));
        assertEquals("fr-FR", map.convertToDaikinLanguage("fr-FR"));
        assertNull(map.convertToDaikinLanguage(null));
    }

    @Test
    public void everyLanguageHasItsName() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("French", map.getFriendlyTextFor(context, "fr"));
        assertEquals("German (Austria)", map.getFriendlyTextFor(context, "de-AT"));
        // "nl" is named for Belgium, matching where mapFrom sends it above.
        assertEquals("Dutch (Belgium)", map.getFriendlyTextFor(context, "nl"));
        // the fallback choices are their own five, whatever was asked before
        assertEquals(5, map.getFallbackLanguages(context).size());
    }

    @Test
    public void theDataHubFollowsTheUsersLanguage() {
        // With no user stored, the data hub gets en-GB; storing a profile language of "es" turns
        // it into es-ES and also sets the current locale's language.
        assertEquals("en-GB", LanguageMap.getTDHLanguage());
        User user = new User();
        user.professional = new Professional();
        user.professional.id = "1";
        user.professional.language = "es";
        SettingsService.setUser(user);
        assertEquals("es-ES", LanguageMap.getTDHLanguage());
        assertEquals("es", LanguageMap.getCurrentLocale().getLanguage());
    }
}
