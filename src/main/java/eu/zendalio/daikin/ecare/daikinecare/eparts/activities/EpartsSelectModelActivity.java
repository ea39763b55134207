/*
 * Shows a searchable list of model numbers and opens the exploded model screen for the tapped
 * entry. onCreate picks one of two loading modes from the user's restriction flag. In the
 * unrestricted mode, pages come from the server's getModels search as the list scrolls. In the
 * restricted mode, the full product-name list is downloaded once into cachedItems and filtered
 * locally. Search text changes are debounced through searchHandler and all reach loadPage, which
 * uses lastUsedQuery and lastUsedPage to skip repeated requests and to restart at the first page
 * when the query changes. Intent extras can open the screen with the search expanded and
 * prefilled.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsModelItem;
import eu.zendalio.daikin.ecare.daikinecare.general.DelayedProgressBarComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.components.ListItemTwoColumnsComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.helpers.EndlessScrollListener;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses.ProductNames;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EpartsSelectModelActivity extends BaseActivity {
    private static final String TAG = "SelectPartActivity";
    private static final int FIRST_PAGE = 1;
    private static final String EMPTY_QUERY = "";
    /**
     * Number of items asked for in each server request in the paged mode.
     */
    private static final int PAGE_SIZE = 35;
    private ModelItemsAdapter adapter;
    View emptyPlaceholder;
    private ListView itemsListView;
    private Call<EpartsModelItem[]> getModelsTask;
    private Call<ProductNames> productNamesTask;
    private DelayedProgressBarComponent recentProgressBar;
    private EndlessScrollListener endlessScrollListener;
    /**
     * lastUsedQuery and lastUsedPage record the most recent request; loadPage compares against
     * them to spot repeats and query changes.
     */
    private String lastUsedQuery;
    private int lastUsedPage;
    private Handler searchHandler;
    /**
     * Debounce delay for search typing; onCreate sets it to 0 in the restricted mode, where
     * filtering is local and needs no wait.
     */
    private int DELAY_MILLIS = 500;
    private Boolean preFilterModels = false;
    private String filterQuery = "";
    private Boolean competenceRestrictions = false;
    /**
     * Full product list for the restricted mode, filled by the first successful non-empty download
     * and then reused for every later query.
     */
    private List<EpartsModelItem> cachedItems = new ArrayList<>();

    /**
     * Starting lastUsedPage at 0 means the first loadPage(FIRST_PAGE, "") does not match the
     * recorded request (0 is not 1), so it is not skipped as a repeat.
     */
    public EpartsSelectModelActivity() {
        lastUsedQuery = "";
        lastUsedPage = 0;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eparts_select_model);

        readFilterQuery();
        setTitle(R.string.select_model_number);
        getReferencesFromLayout();
        attachAdapterToList();

        // with competence restrictions the full list is fetched once and filtered locally, without pagination
        this.competenceRestrictions = SettingsService.getUser().AffiliateHasCompetencesAndApplicationsRestriction();
        if (!this.competenceRestrictions) {
            enableInfiniteScrollPagination();
        } else {
            // No endless scroll listener is installed in this branch, so only the first page is
            // ever requested and everything else comes from the local cache.
            DELAY_MILLIS = 0;
        }

        configureSearchHandler();
        enableSelection();
        // Must come last: loadPage uses the adapter, the progress bar and competenceRestrictions,
        // which the earlier steps set up.
        loadFirstPage();
    }

    /**
     * Called after each load finishes, so the placeholder appears exactly when the adapter ends up
     * with no rows.
     */
    void reloadPlaceholder() {
        if (adapter.getCount() == 0) {
            emptyPlaceholder.setVisibility(View.VISIBLE);
        } else {
            emptyPlaceholder.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_eparts_search, menu);

        MenuItem item = menu.findItem(R.id.search);

        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem p1) {
                // Clearing the flag before invalidateOptionsMenu keeps the rebuilt menu from
                // expanding the search again with filterQuery.
                preFilterModels = false;
                invalidateOptionsMenu();

                return true;  // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem p1) {
                return true;  // Return true to expand action view
            }
        });

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = (SearchView) item.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                // Submitting is consumed and does nothing, because loading is driven only by text
                // changes.
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String s) {
                Log.d(TAG, "query text change " + s);
                // Dropping every pending search means only the last text typed within DELAY_MILLIS
                // loads: typing "a" then "ab" quickly removes the "a" runnable, and only "ab" runs
                // 500 ms later.
                searchHandler.removeCallbacksAndMessages(null);
                searchHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // lastUsedPage is passed on purpose: a new query makes loadPage reset to
                        // FIRST_PAGE, and an unchanged one makes it return as a repeat.
                        loadPage(lastUsedPage, s);
                    }
                }, DELAY_MILLIS);

                return true;
            }
        });

        // Only while preFilterModels is still set from the intent does the menu open with the
        // search expanded and filled with filterQuery.
        if (preFilterModels) {
            item.expandActionView();
            searchView.setQuery(filterQuery, false);
            searchView.requestFocus();
        }

        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Runs before the menu is built, because onCreateOptionsMenu and loadFirstPage both read
     * preFilterModels; filterQuery is used only when that flag is true.
     */
    private void readFilterQuery() {
        Intent intent = getIntent();
        preFilterModels = intent.getBooleanExtra(IntentKey.ExtraPreFilterModels, false);
        filterQuery = intent.getStringExtra(IntentKey.ExtraFilterQuery);
    }

    private void loadPage(int page, String query) {

        // A changed query always starts over at FIRST_PAGE, whatever page was asked for.
        if (!lastUsedQuery.equals(query))
            page = FIRST_PAGE;

        // An exact repeat, such as the scroll listener asking again for page 2 of "ab" after it
        // was already requested, does nothing.
        if ((page == lastUsedPage) && lastUsedQuery.equals(query))
            return;

        lastUsedQuery = query;
        lastUsedPage = page;

        final boolean isFirstPage = page == FIRST_PAGE;

        Log.d(TAG, String.format("loading page: %s, first: %s, query: %s", page, isFirstPage, query));

        // Before a first page, any request still in flight is cancelled and the list is cleared.
        // Without this, results for an older query could be appended to the new one.
        if (isFirstPage) {
            if (getModelsTask != null) {
                getModelsTask.cancel();
            }
            if (productNamesTask != null) {
                productNamesTask.cancel();
            }
            adapter.clear();
        }

        recentProgressBar.start();

        if (this.competenceRestrictions) {
            // Local filtering is a case-insensitive substring match, so "ab" matches "XAB12". An
            // empty query matches everything, because every string contains "".
            if (cachedItems.size() > 0) {
                List<EpartsModelItem> matching = new ArrayList<>();

                for (EpartsModelItem item : cachedItems) {
                    if (item.number.toLowerCase().contains(query.toLowerCase())) {
                        matching.add(item);
                    }
                }

                adapter.addAll(matching);
                reloadPlaceholder();
                recentProgressBar.hide();
                return;
            } else {
                // With no cache yet, the whole list is downloaded for the user's professional id
                // with the stored token.
                User user = SettingsService.getUser();
                String token = SettingsService.getToken();
                productNamesTask = ApiProvider.productNameService().list(user.professional.id, token);
                productNamesTask.enqueue(new Callback<ProductNames>() {
                    @Override
                    public void onResponse(Call<ProductNames> call,
                                           Response<ProductNames> response) {
                        // On a failed or empty response cachedItems stays empty so the next query
                        // downloads again; a failure shows an error, an empty list the placeholder.
                        if (!response.isSuccessful()) {
                            Log.w(TAG, "list() returned failed response: " + response.code() + " " + response.message());
                            recentProgressBar.showError(
                                    getString(R.string.there_was_a_problem_downloading_models));
                            return;
                        }

                        ProductNames responseBody = response.body();

                        if (responseBody == null
                                || responseBody.product_names == null
                                || responseBody.product_names.length == 0) {
                            Log.w(TAG, "list() returned a response without material codes");
                            reloadPlaceholder();
                            recentProgressBar.hide();
                            return;
                        }

                        List<EpartsModelItem> matching = new ArrayList<EpartsModelItem>();

                        // Each name becomes an item whose id and number are both the name, with an
                        // empty range. Every item is cached, but only matching ones are shown.
                        for (String modelSerialNumber : responseBody.product_names) {
                            EpartsModelItem newItem = new EpartsModelItem();
                            newItem.id = modelSerialNumber;
                            newItem.number = modelSerialNumber;
                            newItem.range = "";

                            if (modelSerialNumber.toLowerCase().contains(query.toLowerCase())
                                    || query.isEmpty()) {
                                matching.add(newItem);
                            }

                            cachedItems.add(newItem);
                        }

                        adapter.addAll(matching);
                        reloadPlaceholder();
                        recentProgressBar.hide();
                    }

                    @Override
                    public void onFailure(Call<ProductNames> call,
                                          Throwable throwable) {
                        // Cancelled calls stay silent, because cancelling happens only when a
                        // newer first-page load has replaced them.
                        if (!call.isCanceled()) {
                            recentProgressBar.showError(
                                    getString(R.string.there_was_a_problem_downloading_models));
                        }
                    }
                });
            }
        } else {
            // Paged mode: the server does the filtering and returns up to PAGE_SIZE items for the
            // given page.
            getModelsTask = ApiProvider.epartsService().getModels(page, PAGE_SIZE, query);

            getModelsTask.enqueue(new Callback<EpartsModelItem[]>() {
                @Override
                public void onResponse(Call<EpartsModelItem[]> call, Response<EpartsModelItem[]> response) {
                    if (!response.isSuccessful()) {
                        recentProgressBar.showError(getString(R.string.there_was_a_problem_downloading_models));
                        return;
                    }
                    // A null body adds no rows but still updates the placeholder and hides the
                    // progress bar.
                    if (response.body() != null) {
                        adapter.addAll(Arrays.asList(response.body()));
                    }

                    reloadPlaceholder();
                    recentProgressBar.hide();
                }

                @Override
                public void onFailure(Call<EpartsModelItem[]> call, Throwable t) {
                    if (!call.isCanceled())
                        recentProgressBar.showError(getString(R.string.there_was_a_problem_downloading_models));
                }
            });
        }
    }

    private void loadFirstPage() {
        // The listener exists only in the paged mode, so the null check covers the restricted
        // mode.
        if (endlessScrollListener != null) {
            endlessScrollListener.reset();
        }

        if (preFilterModels) {
            loadPage(FIRST_PAGE, filterQuery);
        } else {
            loadPage(FIRST_PAGE, EMPTY_QUERY);
        }


    }

    /**
     * A Handler created here posts to the thread that runs onCreate, so the debounced searches run
     * on the UI thread and can touch the adapter.
     */
    private void configureSearchHandler() {
        searchHandler = new Handler();

    }

    private void getReferencesFromLayout() {
        itemsListView = (ListView) findViewById(R.id.itemsList);
        recentProgressBar = (DelayedProgressBarComponent) findViewById(R.id.mainProgressBar);
        emptyPlaceholder = findViewById(com.daikineurope.ecare.ecareapp.R.id.emptyPlaceholder);
    }

    private void attachAdapterToList() {
        adapter = new ModelItemsAdapter(this, new ArrayList<EpartsModelItem>());
        itemsListView.setAdapter(adapter);
    }

    private void enableInfiniteScrollPagination() {
        endlessScrollListener = new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                Log.i(TAG, "load more data: " + page);
                loadPage(page, lastUsedQuery);
                return true;
            }
        };

        itemsListView.setOnScrollListener(endlessScrollListener);
    }

    private void enableSelection() {
        itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped model's id, number and range are passed on to ExplodedModelActivity,
                // and the transition animation is turned off.
                EpartsModelItem item = adapter.getItem(position);

                if (item == null) {
                    return;
                }

                Intent intent = new Intent(EpartsSelectModelActivity.this, ExplodedModelActivity.class);

                intent.putExtra(IntentKey.ExtraModelId, item.id);
                intent.putExtra(IntentKey.ExtraModelNumber, item.number);
                intent.putExtra(IntentKey.ExtraModelRange, item.range);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Binds each model as a two-column row showing number and range, reusing convertView when the
     * list offers one.
     */
    private class ModelItemsAdapter extends ArrayAdapter<EpartsModelItem> {
        public ModelItemsAdapter(Context context, ArrayList<EpartsModelItem> users) {
            super(context, 0, users);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            final EpartsModelItem item = getItem(position);
            View view = convertView;

            if (view == null) {
                view = new ListItemTwoColumnsComponent(context);
            }

            ((ListItemTwoColumnsComponent) view).setContent(item.number, item.range);

            return view;
        }
    }
}
