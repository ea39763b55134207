/*
 * Shows the parts of one previously placed order, fetched from the eparts service by the order id
 * in the launching intent. onCreate finds the views, prepareTable binds an adapter to addedParts,
 * and loadDetail enqueues the request with touches blocked. A response stores the body in
 * orderDetail, and reloadFromShoppingCart turns it into rows through the cart service, refilling
 * the list the adapter already holds. onDestroy cancels the request if it is still pending.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsCart;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsOrderDetail;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContentRecyclerViewAdapter;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartInputListener;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartService;
import eu.zendalio.daikin.ecare.daikinecare.general.DelayedProgressBarComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailActivity extends BaseActivity implements ShoppingCartInputListener {

    private RecyclerView itemsRecyclerView;
    private DelayedProgressBarComponent progressBar;
    /**
     * Intent extra key under which the launching code must put the order id that loadDetail sends
     * to the service.
     */
    public static String OrderIdIntentKey = "OrderId";
    private PartDetailContentRecyclerViewAdapter adapter;
    private static final String TAG = "OrderDetailActivity";
    private ArrayList<PartDetailContent> partDetailContents = new ArrayList<>();
    private EpartsCart shoppingCart = new ShoppingCartService();
    /**
     * The adapter is built on this same list instance, so rows change by clearing and refilling it
     * in place; assigning a new list would leave the adapter showing the old one.
     */
    List<PartDetailContent> addedParts = new ArrayList<>();
    /**
     * Kept only so onDestroy can cancel the request.
     */
    private Call<EpartsOrderDetail> loadDetailTask;
    /**
     * Stays null until a response arrives, and is also null when the response has no body;
     * reloadFromShoppingCart then shows no rows and keeps the blank title.
     */
    EpartsOrderDetail orderDetail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        progressBar = findViewById(com.daikineurope.ecare.ecareapp.R.id.progressBar);
        itemsRecyclerView = findViewById(R.id.shoppingCartRecyclerView);

        setTitle("");
        // prepareTable must run before loadDetail, because the response callback ends in
        // adapter.notifyDataSetChanged on the adapter created there.
        prepareTable();
        loadDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the order request if it is still running when the activity goes away.
        if (loadDetailTask != null){
            loadDetailTask.cancel();
        }
    }

    private void prepareTable(){
        Log.d(TAG, "prepareTable");

        // The cast only changes the static type, so the adapter receives addedParts itself; the
        // clear and addAll in reloadFromShoppingCart are what it displays.
        adapter = new PartDetailContentRecyclerViewAdapter(this, (ArrayList)addedParts, this);
        itemsRecyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        itemsRecyclerView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(itemsRecyclerView.getContext(),
                        linearLayoutManager.getOrientation());
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.drawable_separator));
        itemsRecyclerView.addItemDecoration(dividerItemDecoration);
        itemsRecyclerView.setHasFixedSize(true);
    }

    private void loadDetail(){
        // Blocks touches and starts the progress bar before the request; both callbacks undo this
        // through setNotLoading.
        setLoading();

        Intent intent = getIntent();
        String details = intent.getExtras().getString(OrderDetailActivity.OrderIdIntentKey);

        loadDetailTask = ApiProvider.epartsService().getRecentOrder(details);
        loadDetailTask.enqueue(new Callback<EpartsOrderDetail>() {
            @Override
            public void onResponse(Call<EpartsOrderDetail> call2, Response<EpartsOrderDetail> response) {

                setNotLoading();

                // Retrofit gives a null body for a non-2xx status, so such a reply ends as an
                // empty list rather than the error message shown in onFailure.
                orderDetail = response.body();
                reloadFromShoppingCart();
            }

            @Override
            public void onFailure(Call<EpartsOrderDetail> call, Throwable t) {

                setNotLoading();
                // Only transport failures reach this branch and show the order loading error.
                progressBar.showError(getString(R.string.server_error_loading_eparts_order));
            }
        });
    }

    private void reloadFromShoppingCart(){
        Log.d(TAG, "reloadFromShoppingCart");

        // Cleared first so each reload replaces the rows instead of appending to them.
        addedParts.clear();
        if (orderDetail != null){
            addedParts.addAll(shoppingCart.orderDetailToContent(orderDetail));
            // Title becomes the order-number string resource formatted with the order reference.
            setTitle(String.format(getString(R.string.eparts_order_order_number), orderDetail.orderReference));
        }

        adapter.notifyDataSetChanged();
    }

    private void setLoading() {

        Log.d(TAG,"⌛ set loading");

        // FLAG_NOT_TOUCHABLE makes the window ignore touch input until setNotLoading clears it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        progressBar.start();
    }

    private void setNotLoading() {

        Log.d(TAG,"⌛ set not loading");

        progressBar.hide();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void toggleAddToBasket(String partNumber, boolean addedToCart) {

    }

    @Override
    public void removeFromBasket(String partNumber) {

    }

    @Override
    public void moreInfo(String partNumber) {

    }

    @Override
    public void changeAmount(String partNumber, int amount) {

    }

    @Override
    public void changeOrderRefernece(String newOrderReference) {

    }

    @Override
    public void retrievePrice(String partNumber) {

    }
}
