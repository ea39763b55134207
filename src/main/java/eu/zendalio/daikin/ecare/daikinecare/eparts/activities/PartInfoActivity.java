/*
 * Shows one spare part, fetched by the part id and optional model id in the intent, and lets the
 * user add it to the cart, change amounts and request a price. The cart service is shared with two
 * helpers: basketManager fetches prices and reports through success() or errorGettingPrice, and
 * partDetailContent builds list rows and reports through success(List) or errorPartDetailContent.
 * partDetailChanged is the single refresh path: title, cart reload, menu badge and rebuilt rows.
 * isLoadingPrice gates user input from the start of a price request until an outcome arrives.
 * askCredentials and handleNewCredentials store eparts credentials and can resume an interrupted
 * price request.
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
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsCart;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsExternalLoginRequest;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsExternalLoginResponse;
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

public class PartInfoActivity extends BaseActivity implements
        ShoppingCartInputListener,
        PartPricingBasketManagerListener,
        EpartsPartDetailrListener{

    private ListView itemsListView;
    private PartDetailContentAdapter adapter;
    private DelayedProgressBarComponent recentProgressBar;
    /**
     * Intent extra keys: the part id is sent with every detail request, while a model id, when
     * present, selects the model-specific endpoint and is passed on to the row builder.
     */
    public static String ExtraPartId = "partId";
    public static String ExtraModelId = "modelId";
    private static final String TAG = "PartInfoActivity";
    private EpartsPartDetailToContent partDetailContent;
    private EpartsPartDetail partDetail = null;
    private EpartsCart shoppingCart = new ShoppingCartService();
    private PartPricingBasketManager basketManager;
    private EpartsNavigationBarBadge badge = new EpartsNavigationBarBadge();
    private EpartsPromptsDisplayer promptsDisplayer = new EpartsPromptsDisplayer();
    /**
     * Set true in continueLoadingPrice and reset by success, errorGettingPrice, the credentials
     * dialog's Cancel and the credential check; while true, changeAmount, retrievePrice and
     * toggleAddToBasket return early.
     */
    private boolean isLoadingPrice = false;
    private boolean firstTimeLoad = true;
    /**
     * Part number of the latest price request, kept so handleNewCredentials can restart it once
     * credentials are accepted.
     */
    String lastIdentifierForPrice= null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_info);

        shoppingCart.clearTransientState();
        // The helpers receive only weak references to this activity and the cart, so work pending
        // in them does not keep the activity reachable.
        basketManager = new PartBasketPricingSubstitutions(
                new WeakReference<PartPricingBasketManagerListener>(this),
                new WeakReference<>(shoppingCart),
                ApiProvider.epartsService());
        partDetailContent = new EpartsPartDetailToContent(
                new WeakReference<>(this),
                new WeakReference<>(shoppingCart),
                ApiProvider.epartsService());

        // Views must be found and the adapter attached before loadDetail, because its callbacks
        // and partDetailChanged use adapter and recentProgressBar.
        setTitle();
        getReferencesFromLayout();
        attachAdapterToList();
        loadDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, for example from ShoppingCartActivity, so cart state
        // and the badge reflect changes made elsewhere; before the detail arrives it only clears
        // the list.
        partDetailChanged();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        // The badge helper fills the menu from the cart, and its return value decides whether the
        // menu is shown.
        return badge.setBadge(shoppingCart, menu, mi);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.d(TAG, "👉 menu selected");
        int id = item.getItemId();

        // Both the badge item and the empty-cart item open the cart.
        if (id == R.id.badge || id == R.id.empty){
            openShoppingCart();
        }

        return super.onOptionsItemSelected(item);
    }

    private void openShoppingCart() {

        startActivity(new Intent(PartInfoActivity.this, ShoppingCartActivity.class));
    }

    private void loadDetail(){

        Intent intent = getIntent();
        String partId = intent.getStringExtra(PartInfoActivity.ExtraPartId);
        String modelId = intent.getStringExtra(PartInfoActivity.ExtraModelId);
        Call<EpartsPartDetail> call;

        if (modelId != null){
            call = ApiProvider.epartsService().getPartDetailForModel(partId, modelId);
        }
        else {
            call = ApiProvider.epartsService().getPartDetail(partId);
        }

        // Loading starts only after the call is built; both callbacks clear it.
        setLoading();
        call.enqueue(new Callback<EpartsPartDetail>() {
            @Override
            public void onResponse(Call<EpartsPartDetail> call, Response<EpartsPartDetail> response) {
                // A non-2xx reply gives a null body, and partDetailChanged then stops after
                // clearing the list.
                partDetail = response.body();
                partDetailChanged();
                setNotLoading();
            }

            @Override
            public void onFailure(Call<EpartsPartDetail> call, Throwable t) {
                setNotLoading();
                recentProgressBar.showError(getString(R.string.error_loading_part_detail));
            }
        });
    }

    private void attachAdapterToList() {
        // Starts empty; rows arrive later through success(List).
        adapter = new PartDetailContentAdapter(this, new ArrayList<>(), this);
        itemsListView.setAdapter(adapter);
    }

    private void getReferencesFromLayout(){

        itemsListView = findViewById(R.id.itemsList);
        recentProgressBar = findViewById(R.id.mainProgressBar);
    }

    private void partDetailChanged(){

        setTitle();
        // The cart is reloaded before rows are rebuilt so their in-cart state is current, and
        // invalidateOptionsMenu re-runs onCreateOptionsMenu to refresh the badge.
        shoppingCart.reload();
        invalidateOptionsMenu();
        // Cleared before the null check so no stale rows remain when there is no detail.
        adapter.clear();

        if (partDetail == null){
            return;
        }

        Intent intent = getIntent();
        String modelId = intent.getStringExtra(PartInfoActivity.ExtraModelId);

        // The pending-price flag is passed on so rows can reflect it; the rows come back through
        // success(List) or errorPartDetailContent.
        partDetailContent.getVisiblePartDetail(this, modelId, partDetail, isLoadingPrice);
    }

    private void setTitle(){

        if (partDetail != null){
            setTitle(partDetail.name);
        }
        else {
            setTitle("");
        }
    }

    @Override
    public void changeAmount(String partNumber, int amount) {

        if (isLoadingPrice) {
            Log.e(TAG, "ignoring changeAmount while price is loading");
            return;
        }
        Log.d(TAG, "changeAmount for part: " + partNumber + ", amount: " + amount);
        // Unlike toggleAddToBasket, this does not call partDetailChanged, so the rows are not
        // rebuilt after an amount change.
        shoppingCart.setPartAmount(partNumber, amount);
    }

    @Override
    public void retrievePrice(String partNumber) {

        Log.d(TAG, "retrievePrice for part: " + partNumber);
        if (isLoadingPrice) {
            Log.e(TAG, "ignoring retrievePrice while price is loading");
            return;
        }

        continueLoadingPrice(partNumber);
    }

    private void continueLoadingPrice(String identifier){

        // Recorded before anything else so a credentials prompt raised during the request can
        // resume the same part.
        lastIdentifierForPrice = identifier;
        isLoadingPrice = true;
        // The flag is set and the screen refreshed before applyPrice, so input is already gated
        // when any outcome callback runs.
        partDetailChanged();

        basketManager.applyPrice(identifier);
    }

    @Override
    public void toggleAddToBasket(String partNumber, boolean addedToCart) {

        Log.d(TAG, "toggleAddToBasket for part: " + partNumber);
        if (isLoadingPrice) {
            Log.e(TAG, "ignoring toggleAddToBasket while price is loading");
            return;
        }

        // The part is added whatever addedToCart says; the flag only decides the snackbar, so a
        // row reporting false gets the confirmation.
        shoppingCart.addToBasket(partNumber);

        if (!addedToCart){
            showAddedToCartConfirmationDialog();
        }

        partDetailChanged();
    }

    @Override
    public void removeFromBasket(String partNumber) {
        Log.d(TAG, "Removing item from basket...");
        // No refresh follows; the rows update on the next partDetailChanged.
        shoppingCart.removeFromBasket(partNumber);
    }

    @Override
    public void success() {
        Log.d(TAG, "success");
        isLoadingPrice = false;
        partDetailChanged();
    }

    @Override
    public void errorGettingPrice(String error) {

        isLoadingPrice = false;
        partDetailChanged();

        // Also hides the progress bar and restores touch, in case loading was set by a credential
        // check.
        setNotLoading();

        promptsDisplayer.handleError(this, error);
    }

    @Override
    public void errorPlacingOrder(String error) {

    }

    @Override
    public void changeOrderRefernece(String newOrderReference) {

    }

    @Override
    public void successOrderPlaced(String orderReference) {

    }

    private void showAddedToCartConfirmationDialog() {
        // Long snackbar on the root layout whose action opens the cart.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.rootLayout), R.string.added_to_cart, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.view_cart, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShoppingCart();
            }
        });
        snackbar.show();
    }

    @Override
    public void moreInfo(String partNumber) {

    }

    @Override
    public void success(List<PartDetailContent> stuff) {
        Log.d(TAG, "applying content detail...");
        adapter.clear();
        adapter.addAll(stuff);
    }

    @Override
    public void errorPartDetailContent() {

        setNotLoading();
        recentProgressBar.showError(getString(R.string.eparts_error_downloading_substitite));
    }

    public void askCredentials() {

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        View mView = layoutInflaterAndroid.inflate(R.layout.dialog_eparts_credentials, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(mView);

        final EditText username = mView.findViewById(R.id.epartsUserName);
        final EditText password = mView.findViewById(R.id.epartsPassword);
        // Not cancelable, so Back or an outside tap cannot dismiss it, and one of the two button
        // handlers always runs.
        alertDialogBuilderUserInput
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogBox, int id) {

                        String usernameString = username.getText().toString();
                        String passwordString = password.getText().toString();

                        // The typed strings, possibly empty, go to the server check unvalidated.
                        handleNewCredentials(usernameString, passwordString);

                    }
                })

                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                // Without credentials there is no price to wait for.
                                isLoadingPrice = false;
                                partDetailChanged();
                                dialogBox.cancel();
                            }
                        });

        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
    }

    public void handleNewCredentials(String username, String password) {

        setLoading();

        // Captured because inside the callback this refers to the Callback, while the prompts
        // displayer needs the activity.
        final PartInfoActivity activity = this;
        EpartsExternalLoginRequest epartsExternalLoginRequest = new EpartsExternalLoginRequest(username, password);
        ApiProvider.epartsService().checkCredentials(epartsExternalLoginRequest).enqueue(new Callback<EpartsExternalLoginResponse>() {
            @Override
            public void onResponse(Call<EpartsExternalLoginResponse> call, Response<EpartsExternalLoginResponse> response) {

                setNotLoading();
                if (response.body() != null){

                    if (response.body().getSuccess()) {
                        // Credentials are stored only after the server reports success.
                        SettingsService.setEpartsCredentials(new EpartsCredentials(username, password));

                        // Resumes only when a price request was interrupted; the return skips the
                        // reset below, so isLoadingPrice stays true for the restarted request.
                        if (isLoadingPrice && lastIdentifierForPrice != null){

                            continueLoadingPrice(lastIdentifierForPrice);
                            return;
                        }
                    }
                    else {
                        // The server's status string is passed to the prompts displayer to choose
                        // the error shown.
                        promptsDisplayer.handleError(activity, response.body().getStatus());
                    }
                }
                else {
                    promptsDisplayer.handleError(activity, null);
                }

                // Reached on rejected credentials, an empty body, or success with nothing to
                // resume; onFailure resets isLoadingPrice the same way.
                isLoadingPrice = false;
                partDetailChanged();
            }

            @Override
            public void onFailure(Call<EpartsExternalLoginResponse> call, Throwable t) {

                setNotLoading();
                // Transport failures pass no status, as an empty body does.
                promptsDisplayer.handleError(activity, null);
                isLoadingPrice = false;
                partDetailChanged();
            }
        });
    }


    private void setLoading() {

        Log.d(TAG,"⌛️ set loading");

        // The mask equals the flag, so only FLAG_NOT_TOUCHABLE is turned on and other window flags
        // stay as they are.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        recentProgressBar.start();
    }

    private void setNotLoading() {

        Log.d(TAG,"⌛️ set not loading");

        recentProgressBar.hide();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
