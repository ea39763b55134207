/*
 * Static navigation for the eDoctor flow: each helper builds an Intent for its target screen and
 * starts it from the given context. Session data travels as intent extras through IntentExtra.
 * Topic search results for content screens are handed over through
 * EdoctorContentActivity.Content.setData instead. refreshCollection does not navigate; it updates
 * the activity that MyApplication reports as current.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorCollectionActivity;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorContentActivity;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorErrorContentActivity;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorNoManual;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorOverviewActivity;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorSelectScopeActivity;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareTopicSearchRequest;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareTopicSearchResponse;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentExtra;
import eu.zendalio.daikin.ecare.daikinecare.general.MyApplication;

public class Router {
    /**
     * Copies the collection name, session id, portal links, available scopes and cheat sheet into
     * extras for the scope selection screen.
     */
    public static void goToSelectScope(Context from, EdoctorSearchRootArgs data) {
        Intent intent = new Intent();
        IntentExtra.putCollectionName(intent, data.collectionName);
        IntentExtra.putSessionId(intent, data.sessionId);
        IntentExtra.putBusinessPortalLinks(intent, data.businessPortalLinks);
        IntentExtra.putAvailableScopes(intent, data.availableScopes);
        IntentExtra.putCheatSheet(intent, data.cheatSheet);
        intent.setClass(from, EdoctorSelectScopeActivity.class);
        from.startActivity(intent);
    }

    /**
     * The no-manual screen needs only the cheat sheet and the portal links, either of which may be
     * null.
     */
    public static void goToNoManual(Context from, EdoctorBusinessPortalLink[] businessPortals, String cheatSheet) {
        Intent intent = new Intent();
        IntentExtra.putCheatSheet(intent, cheatSheet);
        IntentExtra.putBusinessPortalLinks(intent, businessPortals);
        intent.setClass(from, EdoctorNoManual.class);
        from.startActivity(intent);
    }

    public static void goToContent(Context from, EcareTopicSearchResponse ecareTopicSearchResponse) {
        Intent intent = new Intent();

        // Error-scope results open the error content screen; a null or any other scope opens the
        // general content screen.
        if ((ecareTopicSearchResponse.scope != null) && (ecareTopicSearchResponse.scope.equals(EdoctorSearchScope.Error))) {
            intent.setClass(from, EdoctorErrorContentActivity.class);
            // Data is set before startActivity so the screen can read it when it is created.
            EdoctorContentActivity.Content.setData(ecareTopicSearchResponse);

        }
        else {
            intent.setClass(from, EdoctorContentActivity.class);
            EdoctorContentActivity.Content.setData(ecareTopicSearchResponse);

        }
        from.startActivity(intent);
    }

    /**
     * Updates the open collection screen in place instead of starting a new one; the current
     * activity must be an EdoctorCollectionActivity, or the cast throws ClassCastException.
     */
    public static void refreshCollection(Application application,EcareTopicSearchResponse ecareTopicSearchResponse) {
        MyApplication myApplication = (MyApplication) application;
        EdoctorCollectionActivity edoctorCollectionActivity= (EdoctorCollectionActivity) myApplication.getCurrentActivity();
        edoctorCollectionActivity.refresh(ecareTopicSearchResponse);
    }

    public static void goToCollection(Context context, EcareTopicSearchRequest ecareTopicSearchRequest, EcareTopicSearchResponse ecareTopicSearchResponse) {
        Intent intent = new Intent();
        // Both the request and its response go along, so the collection screen has the search that
        // produced its results.
        IntentExtra.putEcareTopicSearchRequest(intent, ecareTopicSearchRequest);
        IntentExtra.putEcareTopicSearchResponse(intent, ecareTopicSearchResponse);
        intent.setClass(context, EdoctorCollectionActivity.class);
        context.startActivity(intent);

    }

    public static void goToOverview(Context context) {
        Intent intent = new Intent(context, EdoctorOverviewActivity.class);
        // NEW_TASK allows starting from a non-activity context; CLEAR_TOP removes the screens
        // above an existing overview instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void popBackToLastErrorContent(Context context) {
        Intent intent = new Intent(context, EdoctorErrorContentActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses the existing error content instance, which
        // receives the intent in onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Any exception from startActivity is logged and swallowed, so the caller carries on.
        try {
            context.startActivity(intent);

        } catch (Exception e) {
            Log.e("Router", "error going back to error content");
        }
    }
}
