/*
 * Sends eDoctor topic searches and reacts to the answers. The public entry points build an
 * EcareTopicSearchRequest from scope, session, text or topic and the current language settings,
 * then hand it to EcareService. The private search routes each result to a content screen, a new
 * collection screen, a refresh of the open collection, or the error listener. Session id, error
 * listener and the last topic and scope persist across calls; shouldNavigate compares a new
 * request against that last topic and scope to choose between opening and refreshing.
 * filterCurrentSearchResult instead hands the raw response to a listener without routing.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.activities.EdoctorCollectionActivity;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareTopicSearchRequest;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareTopicSearchResponse;
import eu.zendalio.daikin.ecare.daikinecare.general.MyApplication;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceErrorListener;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener;
import eu.zendalio.daikin.ecare.daikinecare.general.services.EcareService;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;

public class EdoctorSearchManager {
    private Context context;
    /**
     * Last session id given to a search; searchForTopic reuses it instead of taking one.
     */
    private String sessionId;
    /**
     * Each public search call replaces it, and both callbacks read the field when they fire, so
     * failures go to whichever listener was set last.
     */
    private ServiceErrorListener errorListener;
    private static String TAG = "EdoctorSearch";

    /**
     * Topic and scope of the last collection result, used by shouldNavigate. Both are null until
     * the first such result, unless the second constructor or setPrevious sets them.
     */
    private String previousTopicId;
    private String previousScope;

    /**
     * Leaves session, listener and previous topic and scope null; a search call must supply the
     * error listener before any error can be reported.
     */
    public EdoctorSearchManager(Context context) {
        this.context = context;
    }

    /**
     * Passes every response, null included, straight to the listener; nothing is routed and the
     * previous topic and scope are left unchanged.
     */
    private void searchWithoutRouting(EcareTopicSearchRequest request, EdoctorSearchListener listener) {
        EcareService.defaultInstance().search(request, new ServiceResultListener<EcareTopicSearchResponse>() {
            @Override
            public void onResponse(EcareTopicSearchResponse response) {
                listener.searchResultUpdated(response);
            }

            @Override
            public void onError(String errorMessage) {
                errorListener.onError(errorMessage);
            }
        });
    }

    public void filterCurrentSearchResult(String sessionId, String scope, String searchText, EdoctorSearchListener listener, ServiceErrorListener errorListener) {
        this.sessionId = sessionId;
        this.errorListener = errorListener;
        // A text search within the scope with no topic, so its result is only filtered, never
        // navigated.
        EcareTopicSearchRequest request = new EcareTopicSearchRequest(scope, sessionId, null, searchText, null,  SettingsService.getLanguage(), SettingsService.getFallbackLanguage());
        this.searchWithoutRouting(request, listener);
    }

    /**
     * Restores a manager with the topic, scope and session a screen already shows, so the next
     * result can be compared with them.
     */
    public EdoctorSearchManager(String previousTopicId, String previousSessionId, String scope, ServiceErrorListener errorListener, Context context) {
        this.context = context;
        this.sessionId = previousSessionId;
        this.previousScope = scope;
        this.previousTopicId = previousTopicId;
        this.errorListener = errorListener;
    }

    /**
     * Overrides the comparison base that shouldNavigate uses for the next result.
     */
    public void setPrevious(String topicId, String scope) {
        this.previousTopicId = topicId;
        this.previousScope = scope;
    }

    public void searchForTopic(String topicId, String scope, Application application, ServiceErrorListener errorListener) {
        this.errorListener = errorListener;
        // Uses the stored session id, so the constructor or an earlier search must have set one.
        EcareTopicSearchRequest request = new EcareTopicSearchRequest(scope, this.sessionId, null, null, topicId,  SettingsService.getLanguage(), SettingsService.getFallbackLanguage());

        search(request, application);
    }

    public void search(String sessionId, String scope, Application application, ServiceErrorListener errorListener) {
        // An empty search text searches the whole scope.
        this.search(sessionId, scope, "", application, errorListener);
    }

    public void searchError(String topicId, String sessionId, Application application, ServiceErrorListener errorListener) {
        this.sessionId = sessionId;
        this.errorListener = errorListener;
        // Always searches the error scope, with empty text and the given topic.
        EcareTopicSearchRequest request = new EcareTopicSearchRequest(EdoctorSearchScope.Error, sessionId, null,"", topicId, SettingsService.getLanguage(), SettingsService.getFallbackLanguage());

        search(request, application);
    }

    public void search(String sessionId, String scope, String searchText, Application application, ServiceErrorListener errorListener) {
        this.sessionId = sessionId;
        this.errorListener = errorListener;
        EcareTopicSearchRequest request = new EcareTopicSearchRequest(scope, sessionId, null, searchText, null,  SettingsService.getLanguage(), SettingsService.getFallbackLanguage());

        search(request, application);
    }

    private void search(EcareTopicSearchRequest request, Application application) {
        EcareService.defaultInstance().search(request, new ServiceResultListener<EcareTopicSearchResponse>() {
            @Override
            public void onResponse(EcareTopicSearchResponse response) {
                // A null response is reported as not found. Content takes precedence over
                // children, and a response with neither is also not found. Only a non-empty
                // children list reaches the collection branch.
                if (response == null) {
                    errorListener.onError(application.getString(R.string.edoctor_not_found));
                } else if (response.hasContent()) {
                    Router.goToContent(context, response);
                } else if (response.children == null || response.children.length == 0) {
                    errorListener.onError(application.getString(R.string.edoctor_not_found));
                } else {
                    if (shouldNavigate(request, application)) {
                        Log.i(TAG, "go to collection");
                        // Previous topic and scope are updated in both branches, so the next call
                        // compares against this result.
                        previousTopicId = request.topicId;
                        previousScope = request.scope;
                        Router.goToCollection(context, request, response);
                    } else {
                        previousTopicId = request.topicId;
                        previousScope = request.scope;
                        Log.i(TAG, "refresh collection");

                        Router.refreshCollection(application, response);
                    }
                }
            }

            @Override
            public void onError(String errorMessage) {
                errorListener.onError(errorMessage);
            }
        });
    }

    public interface EdoctorSearchListener {
        void searchResultUpdated(EcareTopicSearchResponse currentResult);
    }

    /**
     * Opens a new collection when the current screen is not a collection, when either topic is
     * null, when the topic changed, or when moving into the error or symptom scope from another
     * scope. Example: previous topic A in check-component, new request topic A in error; the
     * topics match, but the scope rule returns true.
     */
    private boolean shouldNavigate(EcareTopicSearchRequest request, Application application) {
        // Requires the Application to be MyApplication, which tracks the current activity.
        var currentActivity = ((MyApplication) application).getCurrentActivity();

        if (!(currentActivity instanceof EdoctorCollectionActivity)) {
            return true;
        }

        var shouldnavigate = false;

        if (request != null && request.topicId != null && previousTopicId != null) {
            shouldnavigate = !request.topicId.equals(previousTopicId);
        }

        // A missing topic on either side always opens a new screen, since topics cannot be
        // compared.
        if (request != null && (request.topicId == null || previousTopicId == null)) {
            shouldnavigate = true;
        }

        if (shouldnavigate) {
            return true;
        }

        // Only a move into error or symptom opens a new screen; staying in those scopes, or
        // leaving them, refreshes the open collection.
        if (EdoctorSearchScope.isErrorOrSymptomScope(request.scope)
            && !EdoctorSearchScope.isErrorOrSymptomScope(this.previousScope)) {

            return true;
        }

        return false;
    }


}
