/*
 * Shows one level of a topic collection: a list of topic rows, a breadcrumb trail and an
 * error/symptom toggle, all built from the search response in the launching Intent. Tapping a row,
 * a breadcrumb or a toggle segment, or running the title-bar search, starts the progress bar and
 * asks the shared EdoctorSearchManager for a new search. New results arrive through
 * searchResultUpdated, the listener callback this activity registers, which replaces results and
 * rebuilds only the topic list. The fields results, topicId and scope are the state every handler
 * reads, so onCreate sets them before any UI is built. Per-call error listeners show failures in
 * the progress bar, while the manager's own listener shows an alert dialog.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.mdxdave.materialbreadcrumbsnavigation.BreadcrumbClickListener;
import de.mdxdave.materialbreadcrumbsnavigation.MaterialBreadcrumbsNavigation;
import de.mdxdave.materialbreadcrumbsnavigation.NavigationItem;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.Resource;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorQuitter;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorSearchManager;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorSearchRootArgs;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorSearchScope;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.Router;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.components.ComponentSeparator;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.components.EdoctorTopicItem;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareTopic;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareTopicSearchRequest;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareTopicSearchResponse;
import eu.zendalio.daikin.ecare.daikinecare.general.DelayedProgressBarComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentExtra;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceErrorListener;
import eu.zendalio.daikin.ecare.daikinecare.general.TitleBarSearch;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;

import java.util.Arrays;
import java.util.List;

public class EdoctorCollectionActivity extends BaseActivity implements EdoctorSearchManager.EdoctorSearchListener {
    private static final String TAG = "collectionactivity";
    /**
     * These breadcrumb tags let the click listener tell the fixed items apart from ancestor
     * topics, which carry their topic id as the tag.
     */
    private static final String BreadcrumbRootTag = "root";
    private static final String BreadcrumbRootScopeTag = "scopeRoot";
    private static final String BreadcrumbCurrentTag = "current";
    /**
     * Latest search response, replaced on every update. The breadcrumb click handler reads it at
     * click time, so it always acts on the newest response.
     */
    private EcareTopicSearchResponse results;
    /**
     * Topic this screen was opened for. A null or empty value means no topic, which is one of the
     * conditions that keeps the scope toggle visible.
     */
    private String topicId;
    /**
     * Scope of the original request. Topic and breadcrumb searches send it, and createUI uses it
     * to pick the highlighted segment.
     */
    private String scope;
    private LinearLayout topicList;
    private MaterialBreadcrumbsNavigation breadcrumb;
    private EdoctorSearchManager searchManager;
    private TextView errorSegment;
    private TextView symptomSegment;
    private TableLayout selectScopeSegment;
    private DelayedProgressBarComponent progressBar;
    private EdoctorQuitter quitter;
    /**
     * Supplies the current search text that both search() and the menu filter send.
     */
    private TitleBarSearch titleBarSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edoctor_collection);
        setTitle(R.string.title_edoctor);

        quitter = new EdoctorQuitter();

        topicList = (LinearLayout) findViewById(R.id.topicList);
        errorSegment = (TextView)findViewById(R.id.errorSegment);
        symptomSegment = (TextView)findViewById(R.id.symptomSegment);

        progressBar = (DelayedProgressBarComponent)findViewById(com.daikineurope.ecare.ecareapp.R.id.progressBar);
        selectScopeSegment = (TableLayout) findViewById(R.id.selectScopeSegment);

        breadcrumb = (MaterialBreadcrumbsNavigation) findViewById(R.id.breadcrumb);
        titleBarSearch = new TitleBarSearch(this);
        Intent intent = getIntent();
        // results and request are dereferenced right below without a null check, so the launching
        // Intent must carry both extras.
        results = IntentExtra.getEcareTopicSearchResponse(intent);
        EcareTopicSearchRequest request = IntentExtra.getEcareTopicSearchRequest(intent);
        topicId = request.topicId;
        scope = request.scope;

        // Captured so the anonymous listener builds its dialog on this activity rather than on the
        // listener object.
        final EdoctorCollectionActivity currentActivity = this;
        ServiceErrorListener errorListener = new ServiceErrorListener() {
            @Override
            public void onError(String message) {
                AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                builder.setMessage(message).setCancelable(true);
                AlertDialog alert = builder.create();
                alert.show();
            }
        };
        // The manager starts from the response's session id and scope and reports back to this
        // activity. errorListener shows any message it gets as a cancelable dialog.
        searchManager = new EdoctorSearchManager(topicId, results.sessionId, results.scope, errorListener, this);

        // hide the segment buttons if we have a topic
        // or if the scope is neither error nor symptom
        boolean hasTopic = topicId != null && !topicId.isEmpty();
        // For example, an empty topicId with the Error scope keeps the toggle, while any non-empty
        // topicId hides it whatever the scope is.
        if ( hasTopic || !EdoctorSearchScope.isErrorOrSymptomScope(scope))
            selectScopeSegment.setVisibility(View.GONE);

        // createUI and createBreadcrumb need results, scope and searchManager set above.
        // configureAvailableScopes can only hide the toggle further and never shows it again.
        createUI();
        createBreadcrumb();
        configureAvailableScopes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any progress indicator still running when the activity comes back to the front.
        // It then tells the manager again which topic and scope this screen stands for.
        progressBar.hide();
        searchManager.setPrevious(topicId, results.scope); // REFACTOR: Check if we can set this into the constructor
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final EdoctorCollectionActivity self = this;
        // titleBarSearch runs this Runnable to filter the current result set. The filter keeps the
        // same session and scope, uses the current search text, and has this activity as listener.
        // A failure shows in the progress bar rather than in a dialog.
        titleBarSearch.configure(R.menu.options_edoctor_collection, menu,
            new Runnable(){
                @Override
                public void run() {
                    progressBar.start();
                    searchManager.filterCurrentSearchResult(
                            results.sessionId,
                            scope,
                            titleBarSearch.getCurrentSearchText(),
                            self,
                            new ServiceErrorListener()
                            {
                                @Override
                                public void onError(String s) {
                                    progressBar.showError(getString(R.string.edoctor_collection_search_error));
                                }
                            });
                }
            });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true and so counts as handled, but only the quit item does anything.
        if (item.getItemId() == R.id.quit)
            quitter.handleQuit(this);
        return true;
    }

    public void onErrorClick(View v)
    {
        // The segments are highlighted before searching, so the toggle reacts at once instead of
        // waiting for the result.
        deselectSegment(symptomSegment);
        selectSegment(errorSegment);
        search(EdoctorSearchScope.Error);
    }

    public void onSymptomClick(View v)
    {
        deselectSegment(errorSegment);
        selectSegment(symptomSegment);
        search(EdoctorSearchScope.Symptom);
    }

    /**
     * Does the same work as searchResultUpdated: it stops the progress bar, keeps the response and
     * rebuilds the list. The breadcrumb is not rebuilt.
     */
    public void refresh(EcareTopicSearchResponse response)
    {
        progressBar.hide();
        results = response;
        createUI();
    }

    /**
     * Uses the scope passed in rather than the scope field, and hands the manager the application
     * context instead of this activity.
     */
    private void search(String scope)
    {
        progressBar.start();
        searchManager.search(
                results.sessionId,
                scope,
                titleBarSearch.getCurrentSearchText(),
                this.getApplication(),
                new ServiceErrorListener() {
                    @Override
                    public void onError(String message) {
                        progressBar.showError(getString(R.string.edoctor_collection_search_error));
                    }
                });
    }

    private void configureAvailableScopes()
    {
        // Without a collection nothing is checked, and the visibility set in onCreate stays as it
        // is.
        if  ( results == null || results.collection == null)
            return;

        // availableScopes must not be null here, because Arrays.asList of a null array throws.
        List<String> scopes = Arrays.asList(results.collection.availableScopes);
        int errorIndex = scopes.indexOf(EdoctorSearchScope.Error);
        int symptomsIndex = scopes.indexOf(EdoctorSearchScope.Symptom);
        // The toggle needs both scopes. For example, availableScopes holding only Error gives
        // symptomsIndex -1, which hides it.
        if ( errorIndex < 0 ||  symptomsIndex < 0)
        {
           selectScopeSegment.setVisibility(View.GONE);
        }
    }

    /// Applies the white text style to the breadcrumb labels
    /// and hides the icon of the first breadcrumb item
    private void hackTheBreadcrumColor(MaterialBreadcrumbsNavigation breadcrumb)
    {
        // Walks the child rows of the library's parent_view layout and restyles each item's label.
        LinearLayout linearLayout = breadcrumb.findViewById(R.id.parent_view);
        for(int i = 0; i <= linearLayout.getChildCount()-1;i++)
        {
            View view = linearLayout.getChildAt(i);
            if (view != null) {
                TextView label = view.findViewById(R.id.breadcrumbnav_textView);
                if (label != null) {
                    // Setting the text appearance from a style resource needs API 23, so older
                    // devices keep the default label look.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        label.setTextAppearance(R.style.TextRegular13White);
                    }
                    // The first child is the root item that createBreadcrumb always adds first, so
                    // only the root loses its icon.
                    if (i == 0)
                        ((ImageView) view.findViewById(R.id.breadcrumbnav_imageView)).setVisibility(View.GONE);
                }
            }
        }
    }

    private void createBreadcrumb()
    {
        // Clearing first means building the trail again cannot leave duplicate items.
        breadcrumb.removeAll();
        // add root
        NavigationItem rootItem = new NavigationItem(
                getString(R.string.edoctor_breadcrumb_root), this);
        rootItem.setTag(BreadcrumbRootTag);
        breadcrumb.addItem(rootItem);

        // The scope item appears only for a known scope, and its tag makes a click re-run the
        // search for the whole scope.
        if ( !results.scope.equals(EdoctorSearchScope.Unknown)) {
            String scope =  getString(EdoctorSearchScope.getLocalizedScopeString(results.scope));
            NavigationItem scopeRootItem = new NavigationItem(scope, this);
            scopeRootItem.setTag(BreadcrumbRootScopeTag);
            breadcrumb.addItem(scopeRootItem);
        }
        // Ancestors are tagged with their topic id so a click can search for them. The last entry
        // is the current topic and gets the current tag, so clicking it does nothing. For example,
        // entries A, B and C give the tags A.Id, B.Id and current.
        for (int i = 0; i < results.breadcrumb.length; i++) {
            NavigationItem item = new NavigationItem(results.breadcrumb[i].title, this);
            if ( i< results.breadcrumb.length -1)
                item.setTag(results.breadcrumb[i].Id);
            else item.setTag(BreadcrumbCurrentTag);
            breadcrumb.addItem(item);
        }
        // Restyles once all items exist. The click handler restyles again on every click.
        hackTheBreadcrumColor(breadcrumb);
        final EdoctorCollectionActivity strongActivity = this;
        breadcrumb.setBreadcrumbClickListener(new BreadcrumbClickListener() {
            @Override
            public void onClick(NavigationItem item) {
                String tag = item.getTag();
                Log.i("breadcrumb", "Clicked tag: "+tag);
                hackTheBreadcrumColor(breadcrumb);
                // The root item leaves the results for the scope-selection screen. It passes the
                // collection's available scopes, or null when the response has no collection.
                if ( tag.equals(BreadcrumbRootTag))
                {
                    String[] scopes = null;
                    if ( results.collection != null)
                        scopes = results.collection.availableScopes;

                    EdoctorSearchRootArgs args = new EdoctorSearchRootArgs(
                        results.collectionName,
                        results.sessionId,
                        results.businessPortals,
                        null,
                        scopes);
                    Router.goToSelectScope((Context) strongActivity, args);
                }
                else if ( tag.equals(BreadcrumbRootScopeTag) && !results.isRoot)
                {
                    progressBar.start();
                    searchManager.setPrevious(topicId, results.scope);
                    searchManager.search(
                        results.sessionId,
                        scope,
                        getApplication(),
                            new ServiceErrorListener() {
                                @Override
                                public void onError(String message) {
                                    progressBar.showError(getString(R.string.edoctor_collection_search_error));
                                }
                            });
                }
                else if ( tag.equals(BreadcrumbRootScopeTag) && results.isRoot)
                {
                    // we are already in the root, nothing to do
                }
                else if ( !tag.equals(BreadcrumbCurrentTag))
                {
                    progressBar.start();
                    searchManager.setPrevious(topicId, results.scope);
                    searchManager.searchForTopic(
                            tag,
                            scope,
                            getApplication(),
                            new ServiceErrorListener() {
                                @Override
                                public void onError(String message) {
                                    progressBar.showError(getString(R.string.edoctor_collection_search_error));
                                }
                            });
                }
            }
        });
    }

    /**
     * Hides the soft keyboard of whichever view has focus, and does nothing when no view has focus
     * or there is no input service.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    private void createUI() {
        Log.i(TAG, "updating collection activity");
        // The list is cleared before the null check, so a missing response leaves it empty and
        // also skips the segment highlight below.
        topicList.removeAllViews();
        if ( results == null) return;
        for (final EcareTopic topic : results.children) {
            // A separator goes between rows but never before the first, because the list is still
            // empty at that point.
            if ( topicList.getChildCount() > 0) {
                ComponentSeparator seperator = new ComponentSeparator(this);
                topicList.addView(seperator);
            }
            EdoctorTopicItem item = new EdoctorTopicItem(this);
            // Each listener captures its own final topic, so every row searches for its own id
            // with the scope field.
            item.load(topic, searchManager, results.collectionName, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressBar.start();
                    searchManager.searchForTopic(
                        topic.Id,
                            scope,
                        getApplication(),
                            new ServiceErrorListener() {
                            @Override
                            public void onError(String message) {
                                progressBar.showError(getString(R.string.edoctor_collection_search_error));
                            }
                        });
                }
            });
            topicList.addView(item);
        }

        // A scope that is neither Error nor Symptom leaves both segments in whatever colors they
        // already had.
        if ( scope.equals(EdoctorSearchScope.Error)) {
            selectSegment(errorSegment);
            deselectSegment(symptomSegment);
        }
        if ( scope.equals(EdoctorSearchScope.Symptom)) {
            selectSegment(symptomSegment);
            deselectSegment(errorSegment);
        }
    }

    private void selectSegment(TextView segment)
    {
        // Selecting swaps the colors to blue background with background-colored text, and
        // deselectSegment swaps them back.
        segment.setBackgroundColor(Resource.getColor(R.color.colorDaikinBlue));
        segment.setTextColor(Resource.getColor(R.color.colorBackground));
    }

    private void deselectSegment(TextView segment)
    {
        segment.setBackgroundColor(Resource.getColor(R.color.colorBackground));
        segment.setTextColor(Resource.getColor(R.color.colorDaikinBlue));
    }


    @Override
    public void searchResultUpdated(EcareTopicSearchResponse results) {
        progressBar.hide();
        this.results = results;
        createUI();
    }
}
