/*
 * Shows a model's exploded-view illustration in a WebView, lets the page's JavaScript drive a
 * part-detail panel, and ties that panel to a cart and a price lookup. onCreate reads the model
 * from the launching Intent, finds the views, creates the panel adapter and pricing manager,
 * registers the JavaScript bridge and then fetches the model's HTML into the WebView. Page events
 * are moved onto the UI thread; opening a part fetches its detail, stores it in currentPartDetail
 * and rebuilds the panel through loadPartDetailStateFromBasket, which the cart, price and
 * credential callbacks also end with. The isLoadingPartDetailPrice flag is set while a price
 * request runs, and until success, a price error or the credentials flow clears it, amount, price
 * and basket actions return early.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.commissioning.proxy.WebContentInteropProxy;
import eu.zendalio.daikin.ecare.daikinecare.eparts.proxy.ExplodedModelShowMessageCommand;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsCart;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsExplodedModelItem;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsExternalLoginRequest;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsExternalLoginResponse;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsModelItem;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsNavigationBarBadge;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsPartDetail;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsPartDetailToContent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsPartDetailrListener;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsPromptsDisplayer;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartBasketPricingSubstitutions;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContentAdapter;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartPricingBasketManager;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartPricingBasketManagerListener;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartInputListener;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartService;
import eu.zendalio.daikin.ecare.daikinecare.general.DelayedProgressBarComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;
import eu.zendalio.daikin.ecare.daikinecare.login.models.EpartsCredentials;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//grafiek view interaktief

public class ExplodedModelActivity extends BaseActivity implements ShoppingCartInputListener,
        PartPricingBasketManagerListener, EpartsPartDetailrListener {

    private static final String TAG = "ExplodedModel";

    /**
     * Cart created in the constructor, handed by weak reference to the content builder and the
     * pricing manager, and reloaded on every panel rebuild; this field holds it strongly for the
     * activity's lifetime.
     */
    private EpartsCart shoppingCart;
    private EpartsNavigationBarBadge badge;
    private EpartsPromptsDisplayer promptsDisplayer;

    private PartPricingBasketManager substitutionsPricingManager;
    /**
     * Builds the panel rows for the current part and hands them back to this activity, which
     * passes itself as the listener in getShortPartDetail.
     */
    private EpartsPartDetailToContent partDetailContent;
    /**
     * Rows of the part-detail panel; a non-empty adapter is what counts as the panel being open,
     * which the back button relies on.
     */
    private PartDetailContentAdapter adapter;
    /**
     * Last part detail fetched from the service; null until a part is opened, and while null a
     * rebuild only empties the panel.
     */
    private EpartsPartDetail currentPartDetail;
    /**
     * Set from the model response; appReady sends the incomplete-model message only when it is
     * true.
     */
    private Boolean incompleteModelLoaded;
    /**
     * Key of the part last opened from the page, passed to the content builder on each rebuild.
     */
    private String currentPartKey;
    /**
     * True from continueLoadingPrice until the price request ends through success,
     * errorGettingPrice, a cancelled credentials dialog or a login outcome that does not retry.
     */
    private boolean isLoadingPartDetailPrice = false;

    private Call<EpartsExplodedModelItem> getModelDetailTask;
    /**
     * Pending part-detail request; onDestroy cancels it.
     */
    private Call<EpartsPartDetail> loadPartDetailTask;

    // layout
    private WebView contentWebView;
    private ListView detailList;
    private DelayedProgressBarComponent progressBar;
    private EpartsModelItem selectedModel  = null;

    /**
     * The cart, badge and prompt helpers exist before onCreate runs, so onCreate can hand out weak
     * references to the cart straight away.
     */
    public ExplodedModelActivity()
    {
        shoppingCart = new ShoppingCartService();
        badge = new EpartsNavigationBarBadge();
        promptsDisplayer = new EpartsPromptsDisplayer();
        incompleteModelLoaded = false;
        currentPartKey = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exploded_model);

        // The activity and cart go in as weak references; the cart stays reachable through the
        // shoppingCart field as long as the activity lives.
        partDetailContent = new EpartsPartDetailToContent(new WeakReference<>(this),
                new WeakReference<EpartsCart>(shoppingCart), ApiProvider.epartsService());

        // Order matters: the model must be read before the title and the request use it, the views
        // must be found before the adapter is set on detailList and the bridge is added to the
        // WebView, and the bridge is added before the page loads so its ready message can reach
        // appReady.
        readSelectedModel();
        setTitle();
        getReferencesFromLayout();
        attachPartPricingBasketState();
        prepareJsInterop();
        loadSelectedModel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadPartDetailTask != null) loadPartDetailTask.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The badge helper builds the menu from the cart's state; invalidateOptionsMenu in
        // loadPartDetailStateFromBasket re-runs this after cart changes.
        return badge.setBadge(shoppingCart, menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        Log.d(TAG, "\uD83D\uDC49 menu selected");
        final int itemId = item.getItemId();

        // Both the badge item and the empty-cart item open the cart; the call still falls through
        // to the base class afterwards.
        if (itemId == R.id.badge || itemId == R.id.empty) {
            goToShoppingCart();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open part panel and only leaves the activity when the panel is
        // already empty.
        if (isShowingPartDetail()) {

            hidePartDetailForModel();

        } else {
            super.onBackPressed();
        }
    }

    public void goToShoppingCart() {
        Intent intent = new Intent(this, ShoppingCartActivity.class);
        startActivity(intent);
    }

    private void getReferencesFromLayout() {
        contentWebView = (WebView)findViewById(com.daikineurope.ecare.ecareapp.R.id.webView);
        progressBar = (DelayedProgressBarComponent)findViewById(com.daikineurope.ecare.ecareapp.R.id.progressBar);
        detailList = (ListView)findViewById(R.id.detailList);
    }

    // Hier subscriben op component events en alle payload data kunnen binnenhalen
    private void prepareJsInterop() {
        // JavaScript must be on for the illustration page to run its script and post messages to
        // the bridge.
        contentWebView.getSettings().setJavaScriptEnabled(true);

        // Bridge callbacks arrive on a WebView background thread, not the UI thread, so each event
        // is posted with runOnUiThread before it touches views, the adapter or starts an activity.
        ExplodedViewJsHandler jsHandler = new ExplodedViewJsHandler(new ExplodedViewJsEvents() {
            @Override
            public void openAllParts() {

                Log.d("JsHandler", "openAllParts");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openAllModelParts();
                    }
                });
            }

            @Override
            public void openPart(final EpartsJsPayloadData data) {

                Log.d("JsHandler", "openPart " + data.getId());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The payload's id selects the part to fetch and its part key is stored
                        // for the panel.
                        loadPartDetail(data.getId(), data.getPartKey());
                    }
                });
            }

            @Override
            public void hidePanel() {

                Log.d("JsHandler", "hidePanel");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hidePartDetailForModel();
                    }
                });
            }

            @Override
            public void ready() {

                Log.d("JsHandler", "ready");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appReady();
                    }
                });
            }
        });

        // Exposed to the page as the global object JSInterface, through which the page calls
        // postMessage with a JSON string.
        contentWebView.addJavascriptInterface(jsHandler, "JSInterface");
    }

    private void openAllModelParts() {

        // Passes the model id, number and range on so the part list opens for the same model.
        Intent intent = new Intent(this, SelectPartActivity.class);

        intent.putExtra(IntentKey.ExtraModelId, selectedModel.id);
        intent.putExtra(IntentKey.ExtraModelNumber, selectedModel.number);
        intent.putExtra(IntentKey.ExtraModelRange, selectedModel.range);

        startActivity(intent);
    }

    private void setTitle() {
        if (selectedModel != null)
        {
            // The model number fills the placeholder of the title format string.
            setTitle(String.format(getString(R.string.eparts_model_title), selectedModel.number));
        }
    }

    private void readSelectedModel() {
        // A model object is always created; extras that are absent leave its id, number or range
        // null.
        selectedModel = new EpartsModelItem();

        Intent intent = getIntent();
        selectedModel.id = intent.getStringExtra(IntentKey.ExtraModelId);
        selectedModel.number = intent.getStringExtra(IntentKey.ExtraModelNumber);
        selectedModel.range = intent.getStringExtra(IntentKey.ExtraModelRange);
    }

    private void loadSelectedModel()
    {
        if (selectedModel == null) return;

        // Touch is blocked while the model loads; both callback paths call setNotLoading first to
        // release it.
        setLoading();
        getModelDetailTask = ApiProvider.epartsService().getModelDetail(selectedModel.id);
        getModelDetailTask.enqueue(new Callback<EpartsExplodedModelItem>() {
            @Override
            public void onResponse(Call<EpartsExplodedModelItem> call, Response<EpartsExplodedModelItem> response) {

                setNotLoading();
                EpartsExplodedModelItem details = response.body();

                // A missing body, as from an error status, and a body without illustrations both
                // end in the same error shown on the progress bar.
                if (details == null)
                {
                    handleFailedLoadingExplodedDetail();
                }
                else if (details.illustrations != null)
                {
                    // replace content in view
                    incompleteModelLoaded = details.incomplete != null && details.incomplete;
                    // The illustration markup is loaded as an HTML string in UTF-8; once its
                    // script posts ready, appReady decides whether to show the incomplete-model
                    // message.
                    contentWebView.loadDataWithBaseURL("", details.illustrations, "text/html", "UTF-8", "");
                }
                else
                {
                    handleFailedLoadingExplodedDetail();
                }
            }

            @Override
            public void onFailure(Call<EpartsExplodedModelItem> call, Throwable t) {
                setNotLoading();
                handleFailedLoadingExplodedDetail();
            }
        });
    }

    private void handleFailedLoadingExplodedDetail() {
        progressBar.showError(getString(R.string.error_exploded_model));
    }

    private void setLoading() {
        Log.d(TAG, "⌛ set loading");
        // FLAG_NOT_TOUCHABLE stops all touch input to the window, page and list included, until
        // setNotLoading clears it, so a second request cannot be started by a tap meanwhile.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.start();
    }

    private void setNotLoading() {
        Log.d(TAG, "⌛ set not loading");
        progressBar.hide();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private boolean isShowingPartDetail() {
        // Panel visibility is derived from the row count alone; there is no separate open flag.
        return adapter.getCount() > 0;
    }

    private void hidePartDetailForModel() {
        // Emptying the rows hides the panel; currentPartDetail and currentPartKey are kept.
        adapter.clear();
    }

    private void appReady() {
        // Only a model flagged incomplete gets a message; a complete model needs no reply to
        // ready.
        if (!incompleteModelLoaded) return;

        WebContentInteropProxy proxy = new WebContentInteropProxy();

        // The page shows the incomplete-model message when it reports ready.
        ExplodedModelShowMessageCommand command = new ExplodedModelShowMessageCommand(getString(R.string.error_incomplete_model));
        // The command carrying the localized text is sent into the loaded page through the
        // WebView.
        proxy.send(contentWebView, command);
    }

    private void attachPartPricingBasketState() {

        // The adapter starts empty, so the panel starts hidden; the activity is passed as the
        // listener for row actions such as amount, price and basket changes.
        adapter = new PartDetailContentAdapter(this, new ArrayList<PartDetailContent>(), this);
        detailList.setAdapter(adapter);
        // Transient cart state is cleared each time the activity is created.
        shoppingCart.clearTransientState();

        // The pricing manager gets this activity as its listener by weak reference and reports its
        // outcome back through the listener methods below.
        substitutionsPricingManager = new PartBasketPricingSubstitutions(
                new WeakReference<>(this),
                new WeakReference<EpartsCart>(shoppingCart),
                ApiProvider.epartsService());
    }

    private void loadPartDetail(final String partId, final String partKey) {
        setLoading();
        // The part key is stored before the request, so it changes even if the fetch then fails.
        currentPartKey = partKey;
        loadPartDetailTask = ApiProvider.epartsService().getPartDetailForModel(partId, selectedModel.id);
        loadPartDetailTask.enqueue(new Callback<EpartsPartDetail>() {
            @Override
            public void onResponse(Call<EpartsPartDetail> call, Response<EpartsPartDetail> response) {
                setNotLoading();
                final EpartsPartDetail partDetail = response.body();

                // An empty body shows an error and leaves the panel as it was.
                if (partDetail == null) {
                    progressBar.showError(getString(R.string.error_loading_part_detail));
                    return;
                }

                // show part detail
                showPartDetail(partDetail, partKey);
            }

            @Override
            public void onFailure(Call<EpartsPartDetail> call, Throwable t) {
                setNotLoading();
                progressBar.showError(getString(R.string.error_loading_part_detail));
            }
        });
    }

    /** opens the panel for the part detail loaded by cloud services.
     *  ensures cart is updated, menu is updated and panel display is updated
     *  **/
    private void loadPartDetailStateFromBasket() {
        // The cart is reloaded and the menu rebuilt so the badge matches the cart, then the rows
        // are removed; rows come back only through success(List).
        shoppingCart.reload();
        invalidateOptionsMenu();
        adapter.clear();

        if (currentPartDetail == null) {
            return;
        }

        // The pending-price flag is passed with the model id, detail and part key, so rebuilding
        // during a price request produces rows for that pending state.
        partDetailContent.getShortPartDetail(this, selectedModel.id, currentPartDetail, currentPartKey, isLoadingPartDetailPrice);
    }

    private void showPartDetail(EpartsPartDetail partDetail, String partKey) {
        Log.d(TAG, "showing part key '" + partKey + "'");
        // Stored before the rebuild, since loadPartDetailStateFromBasket reads currentPartDetail.
        currentPartDetail = partDetail;
        loadPartDetailStateFromBasket();
    }

    // Now, implement all events of component...
    @Override
    public void success() {
        Log.d(TAG, "success");
        // The flag is cleared before the rebuild so the rows are built with no price pending.
        isLoadingPartDetailPrice = false;
        loadPartDetailStateFromBasket();
    }

    @Override
    public void success(List<PartDetailContent> partDetailContents) {
        Log.d(TAG, "applying content detail...");
        // Clearing first makes each delivery replace the rows rather than add to them.
        adapter.clear();
        adapter.addAll(partDetailContents);
    }

    @Override
    public void changeAmount(String partId, int amount) {
        // While a price request runs, amount changes are dropped rather than queued.
        if (isLoadingPartDetailPrice)
        {
            Log.e(TAG, "ignoring changeAmount while price is loading");
            return;
        }

        Log.d(TAG, "changeAmount for part: " + partId + ", amount: " + amount);
        // Only the cart is changed here; the panel is not rebuilt.
        shoppingCart.setPartAmount(partId, amount);
    }

    @Override
    public void retrievePrice(String partId) {
        Log.d(TAG, "retrievePrice for part: " + partId);

        // Only one price request runs at a time; a second one is dropped, not queued.
        if (isLoadingPartDetailPrice)
        {
            Log.e(TAG, "ignoring retrievePrice while price is loading");
            return;
        }

        continueLoadingPrice(partId);
    }

    private void continueLoadingPrice(String partId) {
        // Example: retrievePrice for part X sets the flag, rebuilds the panel in its pending
        // state, then asks the manager for X's price; another retrievePrice before the outcome
        // returns early.
        isLoadingPartDetailPrice = true;
        loadPartDetailStateFromBasket();
        substitutionsPricingManager.applyPrice(partId);
    }

    // TODO: hou rekening met if already in cart...
    @Override
    public void toggleAddToBasket(String partKey, boolean add) {
        Log.d(TAG, "toggleAddToBasket for part: " + partKey);

        if (isLoadingPartDetailPrice)
        {
            // If required, we can lock the UI here
            // Alternative: cancel previous running task and continue with new one.
            Log.e(TAG, "ignoring toggleAddToBasket while price is loading");
            return;
        }

        // The cart is asked to add the part for either value of add; add only decides whether the
        // confirmation snackbar appears, which happens when it is false.
        shoppingCart.addToBasket(partKey);

        if (!add)
        {
            showAddedToCartConfirmationDialog();
        }

        // update UI
        loadPartDetailStateFromBasket();
    }

    @Override
    public void removeFromBasket(String partKey) {
        // not implemented.. must be handled by prompt
    }

    @Override
    public void moreInfo(final String partId) {
        Log.d(TAG, "open part detail..");

        Intent intent = new Intent(this, PartInfoActivity.class);
        // The part id and the model id are both passed so the info screen can load the part in
        // that model.
        intent.putExtra(PartInfoActivity.ExtraPartId, partId);
        intent.putExtra(PartInfoActivity.ExtraModelId, selectedModel.id);
        startActivity(intent);

        // Zero for both resources turns off the transition animation.
        this.overridePendingTransition(0,0);
    }

    public void onClick(View view) {
        Log.d(TAG, "clicked....");
    }

    @Override
    public void errorGettingPrice(String partId) {
        // Ends the pending price and rebuilds the panel before showing the error prompt for that
        // part.
        isLoadingPartDetailPrice = false;
        loadPartDetailStateFromBasket();
        promptsDisplayer.handleError(this, partId);
    }

    @Override
    public void errorPlacingOrder(String orderReference) {
        // N/A
    }

    @Override
    public void errorPartDetailContent() {
        // Shown on the progress bar, so it does not alter the panel rows.
        progressBar.showError(getString(R.string.eparts_error_downloading_substitite));
    }

    @Override
    public void successOrderPlaced(String orderReference) {
        // N/A from here
    }

    @Override
    public void changeOrderRefernece(String orderReference) {
        // N/A
    }

    private void showAddedToCartConfirmationDialog()
    {
        // Anchored to the coordinatorLayout view; its action opens the cart screen.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), R.string.added_to_cart, Snackbar.LENGTH_LONG);

        snackbar.setAction(R.string.view_cart, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShoppingCart();
            }
        });

        snackbar.show();
    }

    private void openShoppingCart() {
        Intent intent = new Intent(this, ShoppingCartActivity.class);
        startActivity(intent);
    }

    @Override
    public void askCredentials() {

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent because the dialog takes the view through setView.
        final View epartsDialogView = inflater.inflate(R.layout.dialog_eparts_credentials, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(epartsDialogView);
        final EditText epartsUserName = (EditText) epartsDialogView.findViewById(R.id.epartsUserName);
        final EditText epartsPassword = (EditText) epartsDialogView.findViewById(R.id.epartsPassword);

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // get user input and set it to result
                                // edit text
                                String newEpartsUserName = epartsUserName.getText().toString();
                                // The text is read when OK is pressed, not when the dialog is
                                // built.
                                String newEpartsPassword = epartsPassword.getText().toString();
                                handleNewCredentials(newEpartsUserName, newEpartsPassword);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Without credentials there is no price to wait for.
                                isLoadingPartDetailPrice = false;
                                loadPartDetailStateFromBasket();
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void handleNewCredentials(final String username, final String password) {
        // Touch is blocked while the login check runs; both callback paths call setNotLoading
        // first.
        setLoading();

        // Held in a local because inside the callback this refers to the callback object.
        ExplodedModelActivity context = this;

        EpartsExternalLoginRequest request = new EpartsExternalLoginRequest(username, password);
        Call<EpartsExternalLoginResponse> loginTask = ApiProvider.epartsService().checkCredentials(request);

        loginTask.enqueue(new Callback<EpartsExternalLoginResponse>() {
            @Override
            public void onResponse(Call<EpartsExternalLoginResponse> call, Response<EpartsExternalLoginResponse> response) {

                setNotLoading();

                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        // Accepted credentials are saved before the price is retried.
                        SettingsService.setEpartsCredentials(new EpartsCredentials(username, password));

                        // continue retrieving price
                        if (isLoadingPartDetailPrice && currentPartDetail != null) {
                            continueLoadingPrice(currentPartDetail.id);
                            return;
                        }
                    } else {
                        // A rejected login shows an error prompt using the response's status.
                        promptsDisplayer.handleError(context, response.body().getStatus());
                    }
                }
                else {
                    promptsDisplayer.handleError(context, null);
                }

                // Every remaining outcome ends here: accepted with nothing to retry, rejected, or
                // an empty body, all clearing the pending price and rebuilding the panel.
                isLoadingPartDetailPrice = false;
                loadPartDetailStateFromBasket();
            }

            @Override
            public void onFailure(Call<EpartsExternalLoginResponse> call, Throwable t) {
                // Network failure shows an error, ends the pending price request and rebuilds the
                // panel.
                setNotLoading();
                promptsDisplayer.handleError(context, null);
                isLoadingPartDetailPrice = false;
                loadPartDetailStateFromBasket();
            }
        });
    }
}
