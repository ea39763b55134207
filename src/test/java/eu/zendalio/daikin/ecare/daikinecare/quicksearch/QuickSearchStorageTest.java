/*
 * Covers QuickSearchBundleRetriever and QuickSearchStorageService on top of Realm. The retriever
 * finds a language's bundled JSON by lower-casing the language into a file name under
 * quicksearch.bundle, and it returns null when no such file exists. Storing a package replaces any
 * earlier package of the same language and keeps other languages. Each range gets an icon name and
 * a string resource derived from its range name. Articles and assets stay reachable through Realm
 * link queries.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.json.SearchContentPackageJson;
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.models.SearchArticle;
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.models.SearchContentAssets;
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.models.SearchContentPackage;
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.models.SearchProductRange;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bundled quick-search content and how it is stored: one package per language, ranges with their icon and name, articles found through their range. */
@RunWith(RobolectricTestRunner.class)
public class QuickSearchStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final QuickSearchStorageService storage = new QuickSearchStorageService();

    @Test
    public void theBundleIsFoundByLowerCasedLanguage() {
        QuickSearchBundleRetriever retriever = new QuickSearchBundleRetriever();
        // "en-GB" becomes "en-gb.json", so the case of the requested language never reaches the
        // file name.
        assertEquals("quicksearch.bundle/en-gb.json", retriever.getFileNameFor("en-GB"));
        SearchContentPackageJson bundle = retriever.getBundleContent(context, "en-GB");
        assertNotNull(bundle);
        assertEquals("en-GB", bundle.getLanguage());
        // An unknown language yields null, not an empty package.
        assertNull(retriever.getBundleContent(context, "xx-XX"));
    }

    @Test
    public void storingAPackageReplacesTheOneOfItsLanguage() {
        SearchContentPackageJson bundle = new QuickSearchBundleRetriever().getBundleContent(context, "en-GB");
        // Storing en-GB twice must not duplicate it, while the de-DE copy adds a second, separate
        // package.
        storage.updatePackage("en-GB", bundle);
        storage.updatePackage("en-GB", bundle);
        storage.updatePackage("de-DE", bundle);

        Realm realm = Realm.getDefaultInstance();
        assertEquals(1, realm.where(SearchContentPackage.class).equalTo("language", "en-GB").findAll().size());
        // One package per language remains, each holding the bundle's ranges, so the range count
        // is exactly twice the bundle's: the repeated en-GB store left no stray ranges.
        assertEquals(2 * bundle.getProductRanges().size(), realm.where(SearchProductRange.class).findAll().size());
        assertEquals(bundle.getVersionNumber(), storage.getPackageBy("en-GB").getVersionNumber());
    }

    @Test
    public void rangesGetIconAndNameFromTheirNameAndArticlesAreFoundThroughTheirRange() {
        SearchContentPackage stored = storage.updatePackage("en-GB", new QuickSearchBundleRetriever().getBundleContent(context, "en-GB"));
        // The first stored range is the heating one; its icon and name resource were derived when
        // it was stored.
        SearchProductRange heating = stored.getProductRanges().get(0);
        assertEquals("ic_qs_altherma", heating.getImage());
        assertEquals(Integer.valueOf(R.string.quicksearch_productrange_heating), heating.getName());
        // "Big VRV systems" still maps to the VRV icon, so the mapping does not require an exact
        // range name.
        assertEquals("ic_qs_vrv", storage.iconAndNameForProductRange("Big VRV systems").getFirst());
        // A name that matches no known range falls back to the unknown name resource.
        assertEquals(Integer.valueOf(R.string.quicksearch_productrange_unknown), storage.iconAndNameForProductRange("Chillers").getSecond());

        Realm realm = Realm.getDefaultInstance();
        // Finds articles through their link back to ranges, by range key, and expects the same
        // count as the range's own article list.
        RealmResults<SearchArticle> articles = realm.where(SearchArticle.class).equalTo("productRanges.key", heating.getKey()).findAll();
        assertEquals(heating.getArticles().size(), articles.size());
        SearchContentAssets assets = realm.where(SearchContentAssets.class)
                .equalTo("contentPackage.productRanges.articles.key", articles.get(0).getKey()).findFirst();
        assertNotNull(assets);
        assertEquals(stored.getAssets().getCss(), assets.getCss());
    }
}
