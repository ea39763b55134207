/*
 * Checks when QuickSearchContentReader.loadPackage writes the bundled quick-search package into
 * QuickSearchStorageService. It writes the bundle when nothing is stored for the current language
 * or when the stored version is older. A stored version newer than the bundle is left alone.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import eu.zendalio.daikin.ecare.daikinecare.quicksearch.json.SearchContentPackageJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The bundled quick-search content seeds the store when nothing, or an older version, is stored for the language. */
@RunWith(RobolectricTestRunner.class)
public class QuickSearchContentReaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final QuickSearchStorageService storage = new QuickSearchStorageService();

    private static SearchContentPackageJson version(String versionNumber) {
        // Builds a package in which only the version number matters: it has no ranges and blank
        // remaining fields.
        return new SearchContentPackageJson(versionNumber, "en-GB", Collections.emptyList(), "", "");
    }

    @Test
    public void theBundleReplacesMissingOrOlderContentOnly() {
        String language = new QuickSearchLanguageProvider().currentLanguage(context);
        // The bundle is read for en-gb, so the test expects the current language to resolve to
        // that same bundle.
        String bundled = new QuickSearchBundleRetriever().getBundleContent(context, "en-gb").getVersionNumber();

        new QuickSearchContentReader().loadPackage(context);
        assertEquals(bundled, storage.getPackageBy(language).getVersionNumber());

        // Version "0" ranks below the bundled version, so the reader is expected to overwrite it.
        storage.updatePackage(language, version("0"));
        new QuickSearchContentReader().loadPackage(context);
        assertEquals(bundled, storage.getPackageBy(language).getVersionNumber());

        // Version "2" is expected to rank above the bundle, so it survives the reload unchanged.
        storage.updatePackage(language, version("2"));
        new QuickSearchContentReader().loadPackage(context);
        assertEquals("2", storage.getPackageBy(language).getVersionNumber());
    }
}
