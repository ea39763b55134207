/*
 * Checks which screen the e-doctor router starts for a session's scopes, for the no-manual case
 * and for an article, and what the started intent carries. Each route is started from one plain
 * host activity. The intents it starts are then read back in the order they were fired. An article
 * is not sent in the intent: it goes through a static holder on the content screen, which hands it
 * over a single time.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorContentActivity;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorErrorContentActivity;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorNoManual;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorSelectScopeActivity;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareTopicSearchResponse;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentExtra;

/** Where a session and a search result lead: the scope choice, the no-manual screen, an article or an error article. */
@RunWith(RobolectricTestRunner.class)
public class EdoctorRoutingTest {
    /**
     * A fully set-up host activity that every route starts from; JUnit builds a new test object
     * per method, so each test gets its own activity and its own queue of started intents.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private Intent next() {
        // Robolectric removes the intent it returns from the queue, so each call yields the next
        // route, and the calls must follow the order in which the routes were fired.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aSessionLeadsToItsScopesWithTheCheatSheetOrToTheNoManualScreen() {
        // One portal link whose material code is read back from index 0 of the started intent,
        // which shows that the array survives the trip through the extras.
        EdoctorBusinessPortalLink link = new EdoctorBusinessPortalLink();
        link.url = "https://portal.example/M1";
        link.materialCode = "M1";
        EdoctorBusinessPortalLink[] links = {link};

        // The arguments are the collection name, session id, portal links, cheat sheet and
        // available scopes, in the same order as the getters below read them back.
        Router.goToSelectScope(activity, new EdoctorSearchRootArgs("Altherma", "s1", links, "sheet.pdf", new String[]{"error"}));
        Intent scopes = next();
        assertEquals(EdoctorSelectScopeActivity.class.getName(), scopes.getComponent().getClassName());
        assertEquals("Altherma", IntentExtra.getCollectionName(scopes));
        assertEquals("s1", IntentExtra.getSessionId(scopes));
        assertEquals("sheet.pdf", IntentExtra.getCheatSheet(scopes));
        assertArrayEquals(new String[]{"error"}, IntentExtra.getAvailableScopes(scopes));
        assertEquals("M1", IntentExtra.getBusinessPortalLinks(scopes)[0].materialCode);

        Router.goToNoManual(activity, links, "sheet.pdf");
        Intent noManual = next();
        assertEquals(EdoctorNoManual.class.getName(), noManual.getComponent().getClassName());
        assertEquals("sheet.pdf", IntentExtra.getCheatSheet(noManual));
    }

    @Test
    public void anErrorArticleOpensTheErrorScreenAndTheArticleIsHandedOverOnce() {
        // The router chooses the screen from the article's scope alone; the article itself travels
        // through the static Content holder, not through the intent.
        EcareTopicSearchResponse article = new EcareTopicSearchResponse();
        article.scope = EdoctorSearchScope.Error;
        article.content = "<p>U4</p>";
        Router.goToContent(activity, article);
        assertEquals(EdoctorErrorContentActivity.class.getName(), next().getComponent().getClassName());
        // getData must give back the very same instance, and hasData is false right after, so
        // reading the holder empties it and a second screen reading it would find nothing.
        assertSame(article, EdoctorContentActivity.Content.getData());
        assertFalse(EdoctorContentActivity.Content.hasData());

        // The same article with only its scope changed goes to the plain content screen, which
        // shows the scope is the only thing that picks the screen.
        article.scope = EdoctorSearchScope.Symptom;
        Router.goToContent(activity, article);
        assertEquals(EdoctorContentActivity.class.getName(), next().getComponent().getClassName());
    }
}
