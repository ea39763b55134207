/*
 * Shows the eparts shopping cart as a list of part rows, followed by an order-reference row and
 * either a total row or a retrieve-price row when purchase features are allowed. Row edits come
 * back through the ShoppingCartInputListener methods, which update the cart service and rebuild
 * the list with reloadFromShoppingCart. Pricing and ordering run through a basket manager that
 * reports back through PartPricingBasketManagerListener. setLoading blocks touches until one of
 * those callbacks calls setNotLoading. When the manager asks for credentials, a dialog collects
 * them, and handleNewCredentials verifies and stores them.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.activities;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsCart;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsExternalLoginRequest;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsExternalLoginResponse;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsNavigationBarBadge;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsPartPrice;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsPromptsDisplayer;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartBasketPricingSubstitutions;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContentRecyclerViewAdapter;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContentStyle;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartPricingBasketManager;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartPricingBasketManagerListener;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartInputListener;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartService;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.SwipeToDeleteCallback;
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

public class ShoppingCartActivity extends BaseActivity implements ShoppingCartInputListener, PartPricingBasketManagerListener {

    private static final String TAG = "ShoppingCartActivity";
    @SuppressWarnings("FieldCanBeLocal")
    private EpartsCart shoppingCart;
    private EpartsNavigationBarBadge badge;
    private PartDetailContentRecyclerViewAdapter adapter;
    private RecyclerView itemsRecyclerView;
    private DelayedProgressBarComponent progressBar;
    View emptyPlaceholder;
    private PartPricingBasketManager basketManager;
    /**
     * This is the same list object the adapter renders. reloadFromShoppingCart refills it in place
     * and notifies the adapter, so it must not be swapped for a new list.
     */
    List<PartDetailContent> addedParts;
    private EpartsPromptsDisplayer promptsDisplayer;

    /**
     * addedParts is built as an ArrayList because prepareTable casts it to one when creating the
     * adapter.
     */
    public ShoppingCartActivity() {
        shoppingCart = new ShoppingCartService();
        badge = new EpartsNavigationBarBadge();
        promptsDisplayer = new EpartsPromptsDisplayer();

        addedParts = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eparts_shopping_cart);
        progressBar = (DelayedProgressBarComponent) findViewById(com.daikineurope.ecare.ecareapp.R.id.progressBar);
        emptyPlaceholder = findViewById(com.daikineurope.ecare.ecareapp.R.id.emptyPlaceholder);

        setTitle(R.string.ShoppingCartTitle);
        getReferencesFromLayout();

        shoppingCart.clearTransientState();

        // The manager receives weak references to this activity as its listener and to the cart,
        // plus the eparts service it sends requests through.
        basketManager = new PartBasketPricingSubstitutions(
                new WeakReference<>((PartPricingBasketManagerListener)(this)),
                new WeakReference<>(shoppingCart),
                ApiProvider.epartsService());

        setTitle(R.string.ShoppingCartTitle);

        // prepareTable must run first, because reloadFromShoppingCart notifies the adapter that
        // prepareTable creates.
        prepareTable();
        reloadFromShoppingCart();
    }

    void reloadPlaceholder() {
        if (addedParts.isEmpty()) {
            emptyPlaceholder.setVisibility(View.VISIBLE);
        } else {
            emptyPlaceholder.setVisibility(View.GONE);
        }
        // Makes onCreateOptionsMenu run again, so the cart menu action is rebuilt from the current
        // cart contents.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        return badge.setCartAction(shoppingCart, menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, but only the clear item acts, and it asks for
        // confirmation before emptying anything.
        if (item.getItemId() == R.id.clear) {
            Log.d(TAG, "empty cart...!");
            showEmptyCartConfirmationDialog();
        }

        invalidateOptionsMenu();

        return true;
    }

    private void showEmptyCartConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.eparts_clear_shopping_cart_comfirmation_message)
                .setPositiveButton(R.string.remove_all, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Emptying is followed by a rebuild, which shows the placeholder, and by a
                        // menu refresh.
                        shoppingCart.empty();
                        reloadFromShoppingCart();
                        invalidateOptionsMenu();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setTitle(R.string.empty_cart);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void getReferencesFromLayout() {
        itemsRecyclerView = (RecyclerView) findViewById(R.id.shoppingCartRecyclerView);
    }

    private void prepareTable() {
        Log.d(TAG, "prepareTable");
        // The activity is passed both as context and as the input listener that receives row edits
        // such as amount changes and removals.
        adapter = new PartDetailContentRecyclerViewAdapter(this, (ArrayList<PartDetailContent>)addedParts, this);
        itemsRecyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        itemsRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(itemsRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.drawable_separator));
        itemsRecyclerView.addItemDecoration(dividerItemDecoration);
        itemsRecyclerView.setHasFixedSize(true);
        // Swipe gestures on rows are routed to SwipeToDeleteCallback together with the adapter.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeToDeleteCallback(this, adapter));
        itemTouchHelper.attachToRecyclerView(itemsRecyclerView);
    }

    /**
     * Example: two parts with a known total give four rows: the two parts, the order reference,
     * and the total with send-order actions. Without a total, the last row offers price retrieval
     * instead. An empty cart, or one without purchase features, shows only its parts, so an empty
     * cart shows the placeholder.
     */
    private void reloadFromShoppingCart() {
        Log.d(TAG, "reloadFromShoppingCart");
        addedParts.clear();
        addedParts.addAll(shoppingCart.getAddedParts(this));
        if (!addedParts.isEmpty() && shoppingCart.getCartAllowsPurchaseFeatures()) {
            addedParts.add(new PartDetailContent(this, shoppingCart.createOrderReference()));
            EpartsPartPrice totalAddedAmount = shoppingCart.getTotalAddedAmount();
            if (totalAddedAmount != null) {
                addedParts.add(new PartDetailContent(this, PartDetailContentStyle.CartSendOrderTotalActions, totalAddedAmount));
            } else {
                addedParts.add(new PartDetailContent(this, PartDetailContentStyle.CartRetrievePriceSendOrderActions, null));
            }
        }
        adapter.notifyDataSetChanged();
        reloadPlaceholder();
    }

    /**
     * The View argument is unused. The result arrives later through a success or error callback,
     * each of which unblocks the screen.
     */
    public void placeOrder(View view) {
        Log.d(TAG, "place order...");
        setLoading();
        basketManager.sendOrderToEpartsAccount();
    }

    public void retrievePriceAll(View view) {
        Log.d(TAG, "retrieve price for all...");
        setLoading();
        basketManager.applyPriceAll();
    }

    private void setLoading() {
        Log.d(TAG, "⌛️ set loading");
        // FLAG_NOT_TOUCHABLE makes the window ignore touches while a request runs. Only
        // setNotLoading clears it, so every completion path must call that or the screen stays
        // unresponsive.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.start();
    }

    private void setNotLoading() {
        Log.d(TAG, "⌛️ set not loading");
        progressBar.hide();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void changeAmount(String partId, int amount) {
        Log.d(TAG, "changeAmount for part: " + partId + ", amount: " + amount);

        // Rebuilding reads all rows, including the total, back from the cart after the new amount
        // is stored.
        shoppingCart.setPartAmount(partId, amount);
        reloadFromShoppingCart();
    }

    @Override
    public void retrievePrice(String partId) {
        // Per-row price lookup and basket toggling are not handled on this screen; these calls
        // only log an error.
        Log.e(TAG, "attempted to retrieve price from a shopping cart item which is not supported.");
    }

    @Override
    public void moreInfo(String partId) {

    }

    @Override
    public void toggleAddToBasket(String partId, boolean inBasket) {
        Log.e(TAG, "attempted to toggleAddToBasket from a shopping cart item which is not supported.");
    }

    @Override
    public void removeFromBasket(String partId) {
        Log.d(TAG, "Removing item from basket...");
        // The rebuilt list drops the row, and the extra order rows disappear once no parts remain.
        shoppingCart.removeFromBasket(partId);
        reloadFromShoppingCart();
    }

    @Override
    public void changeOrderRefernece(String orderReference) {
        // Stores the typed reference without rebuilding the list.
        shoppingCart.setOrderReference(orderReference);
    }

    @Override
    public void success() {
        // Unblocks the screen and reads the cart again to redraw every row.
        setNotLoading();
        reloadFromShoppingCart();
    }

    @Override
    public void successOrderPlaced(String orderReference) {
        Log.d(TAG, "order success with reference: " + orderReference);
        setNotLoading();
        // Opens the confirmation screen with the reference returned for the placed order.
        Intent orderSent = new Intent(this, OrderSentActivity.class);
        orderSent.putExtra(OrderSentActivity.ExtraOrderReference, orderReference);
        startActivity(orderSent);
    }

    @Override
    public void errorPlacingOrder(String errorMessage) {
        setNotLoading();
        promptsDisplayer.handleError(this, errorMessage);
    }

    @Override
    public void errorGettingPrice(String errorMessage) {
        setNotLoading();
        promptsDisplayer.handleError(this, errorMessage);
    }

    @Override
    public void askCredentials() {
        // The screen is unblocked first so that the dialog can take input. The dialog is not
        // cancelable, so back or outside taps do not close it; only OK or Cancel does. The order
        // or price request that led here is not resent.
        setNotLoading();

        final View credentialsDialog = LayoutInflater.from(ShoppingCartActivity.this).inflate(R.layout.dialog_eparts_credentials, null);

        AlertDialog.Builder credentialsDialogBuilder = new AlertDialog.Builder(ShoppingCartActivity.this);
        credentialsDialogBuilder.setView(credentialsDialog);

        final EditText epartsUserName = (EditText) credentialsDialog.findViewById(R.id.epartsUserName);
        final EditText epartsPassword = (EditText) credentialsDialog.findViewById(R.id.epartsPassword);

        credentialsDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                    String epartsUserNameStr = epartsUserName.getText().toString();
                                    String epartsPasswordStr = epartsPassword.getText().toString();
                                    handleNewCredentials(epartsUserNameStr, epartsPasswordStr);

                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = credentialsDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * that holds the activity because inside the anonymous callback, this refers to the callback.
     * A response body either saves the credentials on success or shows its status as an error; a
     * missing body shows a generic error. Every response rebuilds the list, while a network
     * failure only shows the error.
     */
    public void handleNewCredentials(final String userName, final String password) {
        setLoading();
        Context that = this;

        final EpartsExternalLoginRequest credentialsRequest = new EpartsExternalLoginRequest(userName, password);

        ApiProvider.epartsService().checkCredentials(credentialsRequest).enqueue(new Callback<EpartsExternalLoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<EpartsExternalLoginResponse> call, @NonNull Response<EpartsExternalLoginResponse> response) {
                setNotLoading();
                if (response.body() != null) {
                    if (response.body().getSuccess()) {
                        // Save credentials for future requests.
                        SettingsService.setEpartsCredentials(new EpartsCredentials(userName, password));
                    } else {
                        promptsDisplayer.handleError(that, response.body().getStatus());
                    }
                } else {
                    promptsDisplayer.handleError(that, null);
                }
                reloadFromShoppingCart();
            }

            @Override
            public void onFailure(@NonNull Call<EpartsExternalLoginResponse> call, @NonNull Throwable t) {
                setNotLoading();
                promptsDisplayer.handleError(that, null);
            }
        });
    }
}
