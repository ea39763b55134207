/*
 * Displays one eDoctor topic from a search response that is handed over once through the Content
 * singleton and rendered as HTML in a JavaScript-enabled WebView. A JavaScript bridge lets the
 * page change topic, open scope selection, go back to earlier error content or open a part; the
 * first three of these are posted to the main thread. The breadcrumb bar is built from the
 * response: a root item, an optional scope item, then the topic path. Each item is tagged so a
 * click leads to scope selection, a scope search or a topic search. The options menu saves or
 * removes the article offline through SQLiteWrapper and switches which of its first two items is
 * visible.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.mdxdave.materialbreadcrumbsnavigation.BreadcrumbClickListener;
import de.mdxdave.materialbreadcrumbsnavigation.MaterialBreadcrumbsNavigation;
import de.mdxdave.materialbreadcrumbsnavigation.NavigationItem;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorQuitter;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorSearchManager;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorSearchRootArgs;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorSearchScope;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.Router;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareTopicSearchResponse;
import eu.zendalio.daikin.ecare.daikinecare.eparts.activities.PartInfoActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.DelayedProgressBarComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceErrorListener;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.SQLiteWrapper;

public class EdoctorContentActivity extends BaseActivity {

    /**
     * Fixed tags for the breadcrumb's root, scope and current items. Path items between them carry
     * their topic Id as tag, so the click handler checks these three tags first and treats any
     * other tag as a topic to search for.
     */
    private static final String BreadcrumbRootTag = "root";
    private static final String BreadcrumbRootScopeTag = "scopeRoot";
    private static final String BreadcrumbCurrentTag = "current";

    private WebView contentWebView;
    private JavaScriptInterface jsInterface;
    private DelayedProgressBarComponent progressBar;
    private MaterialBreadcrumbsNavigation breadcrumb;

    private EdoctorQuitter quitter;
    /**
     * The only copy of the handed-over data, because Content.getData clears the singleton once it
     * has been read.
     */
    private EcareTopicSearchResponse response;
    private EdoctorSearchManager searchManager;

    /**
     * Null until onCreateOptionsMenu runs, so the menu toggles must check it before they touch any
     * item.
     */
    private Menu menu;
    private SQLiteWrapper sqLiteWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edoctor_content);

        setTitle(R.string.title_edoctor);
        quitter = new EdoctorQuitter();
        sqLiteWrapper = new SQLiteWrapper();

        contentWebView = findViewById(com.daikineurope.ecare.ecareapp.R.id.webView);
        progressBar = findViewById(com.daikineurope.ecare.ecareapp.R.id.progressBar);
        breadcrumb = findViewById(R.id.breadcrumb);

        // Kept for the anonymous listeners below, where this refers to the listener rather than
        // the activity.
        final Activity strongActivity = this;
        // With no handed-over response there is nothing to show, so the activity closes. The
        // return keeps the rest of onCreate from using a null response.
        if (!Content.hasData()){
            finish();
            return;
        }

        // Read exactly once: a second getData call would return null because the first call
        // cleared the singleton.
        response = Content.getData();

        loadHtmlContent();

        // Bridge callbacks are called from page scripts. changeTopic, selectScope and
        // popToLastErrorContent post their work to the main looper before they touch views or
        // start navigation.
        jsInterface = new JavaScriptInterface(new JavaScriptEventHandler() {
            @Override
            public void changeTopic(final String topicId) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A separate manager for each topic change, with an Unknown scope and no
                        // constructor error listener. Errors reach the per-call listener instead,
                        // which shows them in the progress bar.
                        EdoctorSearchManager topicSearchManager = new EdoctorSearchManager(topicId, response.sessionId, EdoctorSearchScope.Unknown, null, strongActivity);
                        progressBar.start();
                        topicSearchManager.searchForTopic(topicId, EdoctorSearchScope.Unknown, getApplication(), new ServiceErrorListener() {
                            @Override
                            public void onError(String errorMessage) {
                                progressBar.showError(getString(R.string.edoctor_content_error));
                            }
                        });
                    }
                });
            }

            @Override
            public void selectScope() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // availableScopes stays null when the response carries no collection, and
                        // it is passed on as null.
                        String[] availableScopes = null;
                        if (response.collection != null) {
                            availableScopes = response.collection.availableScopes;
                        }
                        EdoctorSearchRootArgs args = new EdoctorSearchRootArgs(response.collectionName, response.sessionId, response.businessPortals, null, availableScopes);
                        Router.goToSelectScope(strongActivity, args);
                    }
                });
            }

            @Override
            public void popToLastErrorContent() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed error is queued first and the router then pops back.
                        progressBar.showDelayedError(getString(R.string.edoctor_error_no_errorcontentfoundinhistory));
                        Router.popBackToLastErrorContent(strongActivity);
                    }
                });
            }

            @Override
            public void openEparts(String ecareModelId, String materialNumber) {
                // A null or empty material number is only logged, and nothing is opened.
                if (materialNumber == null || materialNumber.equals("")) {
                    Log.e("EdoctorContent", "openEparts with missing partId");
                    return;
                }
                Intent i = new Intent(EdoctorContentActivity.this, PartInfoActivity.class);
                // The part id is always passed; the model id is added only when the page supplies
                // one.
                if (ecareModelId != null)
                {
                    i.putExtra(PartInfoActivity.ExtraPartId, materialNumber);
                    i.putExtra(PartInfoActivity.ExtraModelId, ecareModelId);
                }
                else
                {
                    i.putExtra(PartInfoActivity.ExtraPartId, materialNumber);
                }
                startActivity(i);
                // Zero animations turn off the transition to the part screen.
                overridePendingTransition(0, 0);
            }
        });
        contentWebView.addJavascriptInterface(jsInterface,"JSInterface");
        contentWebView.addJavascriptInterface(jsInterface, "JSInterface");
        // Pinch zoom works, but the on-screen zoom buttons are hidden.
        contentWebView.getSettings().setBuiltInZoomControls(true);
        contentWebView.getSettings().setDisplayZoomControls(false);
        // Errors from the activity-level search manager appear as a dialog the user can dismiss.
        ServiceErrorListener serviceErrorListener = new ServiceErrorListener() {
            @Override
            public void onError(String errorMessage) {
                AlertDialog.Builder builder = new AlertDialog.Builder(strongActivity);
                builder.setMessage(errorMessage).setCancelable( true );
                builder.create().show();
            }
        };
        // Used by breadcrumb clicks and tied to the scope of the shown response.
        searchManager = new EdoctorSearchManager(null, response.sessionId, response.scope, serviceErrorListener, this);

        createBreadcrumb();
    }

    @Override
    protected void onDestroy() {
        // sqLiteWrapper is created before the no-data check in onCreate, so it exists here even
        // when the activity closed early.
        sqLiteWrapper.close();

        super.onDestroy();
    }

    private void loadHtmlContent() {
        Log.i("ContentActivity", "loading html content into webview");
        // JavaScript is switched on before every load so that page scripts and the bridge work.
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.loadDataWithBaseURL("", response.content, "text/html", "UTF-8", "");
    }

    /**
     * Restyles the library's breadcrumb views after they are built and again on every click. It
     * walks each child of the breadcrumb's parent layout, applies the white text style, and hides
     * the separator image of the first child.
     */
    private void hackTheBreadcrumbColor(MaterialBreadcrumbsNavigation breadcrumb){
        // HACK: the breadcrumb text color cannot be configured, so the relevant views are styled directly.
        LinearLayout mainLayout = breadcrumb.findViewById(de.mdxdave.materialbreadcrumbsnavigation.R.id.parent_view);
        for(int i = 0; i <= (mainLayout.getChildCount() -1 ); i++) {
            View child = mainLayout.getChildAt(i);
            if(child != null) {
                TextView text = child.findViewById(de.mdxdave.materialbreadcrumbsnavigation.R.id.breadcrumbnav_textView);
                if (text != null) {
                    int sdkVersion = Build.VERSION.SDK_INT;
                    // setTextAppearance(int) exists only from API 23, so older devices keep the
                    // library's default text style.
                    if (sdkVersion >= 23){
                        text.setTextAppearance(R.style.TextRegular13White);
                    }

                    // The first item has nothing before it, so its separator image is hidden.
                    if (i == 0) {
                        // Hide separator
                        ImageView iv = (ImageView) child.findViewById(de.mdxdave.materialbreadcrumbsnavigation.R.id.breadcrumbnav_imageView);
                        iv.setVisibility( View.GONE );
                    }
                }
            }
        }
    }

    private void createBreadcrumb(){
        // Clearing first means a rebuild never leaves earlier items in place.
        breadcrumb.removeAll(); // remove all breadcrumb items, if there are any
        NavigationItem firstItem = new NavigationItem(getString(R.string.edoctor_breadcrumb_root), this); // create navigation item
        firstItem.setTag(BreadcrumbRootTag);
        breadcrumb.addItem(firstItem); //add item to breadcrumb bar

        // The scope item is added only when the response has a known scope.
        if (!(response.scope.equals(EdoctorSearchScope.Unknown))){
            String scopeString = getString(EdoctorSearchScope.getLocalizedScopeString(response.scope));

            NavigationItem scopeItem = new NavigationItem(scopeString, this);
            scopeItem.setTag(BreadcrumbRootScopeTag);
            breadcrumb.addItem(scopeItem);
        }

        // Every path entry except the last is tagged with its topic Id, and the last one gets the
        // current tag. For example, a known scope and a path A, B, C give the tags root,
        // scopeRoot, A.Id, B.Id, current.
        for (int i=0; i < response.breadcrumb.length; i++) {
            NavigationItem item = new NavigationItem(response.breadcrumb[i].title, this);
            if (i < response.breadcrumb.length - 1) {
                    item.setTag(response.breadcrumb[i].Id);
            } else {
                item.setTag(BreadcrumbCurrentTag);
            }
            breadcrumb.addItem(item);
        }
        hackTheBreadcrumbColor(breadcrumb);

        final Activity strongActivity = this;
        breadcrumb.setBreadcrumbClickListener(new BreadcrumbClickListener() {
            public void onClick ( final NavigationItem navitem ) {
                String tag = navitem.getTag();
                Log.i("breadcrumb", "Clicked tag: " + tag);
                hackTheBreadcrumbColor(breadcrumb);
                // The root item opens scope selection with the same arguments the selectScope
                // bridge call builds.
                if (tag.equals(BreadcrumbRootTag)){
                    String[] availableScopes = null;
                    if (response.collection != null) {
                        availableScopes = response.collection.availableScopes;
                    }
                    EdoctorSearchRootArgs rootArgs = new EdoctorSearchRootArgs(response.collectionName, response.sessionId, response.businessPortals, null, availableScopes);
                    Router.goToSelectScope(strongActivity, rootArgs);
                } else if (tag.equals(BreadcrumbRootScopeTag) && !response.isRoot) {
                    progressBar.start();
                    searchManager.search(response.sessionId, response.scope, getApplication(), new ServiceErrorListener() {
                        @Override
                        public void onError(String errorMessage) {
                            progressBar.showError(getString(R.string.edoctor_collection_search_error));
                        }
                    });
                } else if (tag.equals(BreadcrumbRootScopeTag) && response.isRoot) {
                    // do nothing. We are at root
                } else if (!tag.equals(BreadcrumbCurrentTag)) {
                    progressBar.start();
                    searchManager.searchForTopic(tag, response.scope, getApplication(), new ServiceErrorListener() {
                        @Override
                        public void onError(String errorMessage) {
                            progressBar.showError(getString(R.string.edoctor_collection_search_error));
                        }
                    });
                }

            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Resuming keeps any error on screen but hides other progress. It then reloads the stored
        // HTML, so the page starts from its initial state again.
        progressBar.hideIfNotShowingError();
        loadHtmlContent();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.options_edoctor_content, menu);

        // response is null only when onCreate closed for lack of data. In that case no save or
        // remove item is set up.
        if (response != null) {
            // The stored offline article is looked up by session id. Removing is offered only when
            // that stored article is this same topic; otherwise saving is offered.
            EcareTopicSearchResponse offlineArticle = sqLiteWrapper.getOfflineArticle(response.sessionId);
            if (offlineArticle != null && offlineArticle.topicId.equals(response.topicId))
                makeRemovingAvailable();
            else
                makeSavingAvailable();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toggles swap the two items at once, without rebuilding the menu.
            case R.id.saveOffline:
                sqLiteWrapper.saveArticleOffline(response);
                progressBar.showSuccess(getString(R.string.article_saved_offline));
                // Hack : update menu and buttons
                makeRemovingAvailable();
                break;
            case R.id.removeOffline:
                sqLiteWrapper.removeOfflineArticle(response.sessionId);
                progressBar.showSuccess(getString(R.string.article_removed_offline));
                // Hack : update menu and buttons
                makeSavingAvailable();
                break;
            case R.id.quit:
                quitter.handleQuit(this);
                break;
        }

        // Returns true for every item, including ids this switch does not handle.
        return true;
    }

    /**
     * Relies on the inflated menu order: index 0 is save and index 1 is remove. Before the menu
     * exists, this does nothing.
     */
    private void makeSavingAvailable() {
        if (menu == null) return;
        MenuItem saveMenuItem = menu.getItem(0);
        MenuItem removeMenuItem = menu.getItem(1);
        saveMenuItem.setVisible(true);
        removeMenuItem.setVisible(false);
    }

    private void makeRemovingAvailable() {
        if (menu == null) return;
        MenuItem saveMenuItem = menu.getItem(0);
        MenuItem removeMenuItem = menu.getItem(1);
        saveMenuItem.setVisible(false);
        removeMenuItem.setVisible(true);
    }

    /**
     * A single-slot handoff. A caller stores a response with setData before it starts this
     * activity. hasData only checks the slot, while getData returns the response and empties the
     * slot, so each stored response is read at most once.
     */
    public enum Content {
        INSTANCE;

        private EcareTopicSearchResponse response;

        public static boolean hasData() {
            return INSTANCE.response != null;
        }

        public static void setData(EcareTopicSearchResponse _response) {
            INSTANCE.response = _response;
        }

        public static EcareTopicSearchResponse getData() {
            EcareTopicSearchResponse temp = INSTANCE.response;
            INSTANCE.response = null;
            return temp;
        }

    }
}
