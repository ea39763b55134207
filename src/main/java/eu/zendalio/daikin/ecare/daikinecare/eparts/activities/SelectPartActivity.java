/*
 * Lists the spare parts of the model passed in the launching intent, fetched page by page from the
 * eparts service and narrowed by a search query. Typing in the search view and scrolling near the
 * end both go through loadPage, which resets to page one on a new query, skips repeat requests and
 * appends each returned page to the adapter. lastUsedQuery and lastUsedPage decide whether a
 * request is sent. Tapping a row opens PartInfoActivity for that part.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsModelItem;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsPartItem;
import eu.zendalio.daikin.ecare.daikinecare.general.DelayedProgressBarComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.IntentKey;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;
import eu.zendalio.daikin.ecare.daikinecare.general.components.ListItemTwoColumnsComponent;
import eu.zendalio.daikin.ecare.daikinecare.general.helpers.EndlessScrollListener;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectPartActivity extends BaseActivity {

    private static final String TAG = "SelectPartActivity";
    private static final String EMPTY_QUERY = "";
    private static final int PAGE_SIZE = 35;
    private static final int FIRST_PAGE = 1;
    /**
     * Debounce window for search typing: a query is sent only once no new keystroke has arrived
     * for this many milliseconds.
     */
    private static final int DELAY_MILLIS = 500;
    private ListView itemsListView;
    private DelayedProgressBarComponent recentProgressBar;
    private EpartsModelItem selectedModel;
    private EndlessScrollListener endlessScrollListener;
    @SuppressWarnings("FieldCanBeLocal")
    private Call<EpartsPartItem[]> loadPartsTask;
    private PartItemsAdapter adapter;
    private String lastUsedQuery = EMPTY_QUERY;
    /**
     * Starts below FIRST_PAGE because loadFirstPage passes the same query that lastUsedQuery
     * starts with, so only this 0 keeps that first call from being skipped as a repeat.
     */
    private int lastUsedPage = 0;

    private Handler searchHandler;

    View emptyPlaceholder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_part);

        readSelectedModel();
        setTitle();
        getReferencesFromLayout();
        attachAdapterToList();
        enableInfiniteScrollPagination();
        configureSearchHandler();
        enableSelection();
        loadFirstPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadPartsTask != null) {
            loadPartsTask.cancel();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.options_eparts_search, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                Log.d(TAG, "query text change " + query);
                searchHandler.removeCallbacksAndMessages(null);
                searchHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPage(lastUsedPage, query);
                    }
                }, DELAY_MILLIS);
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Extras missing from the intent leave the matching field null; setTitle falls back to a
     * generic title when the number is null.
     */
    private void readSelectedModel() {
        selectedModel = new EpartsModelItem();
        Intent incoming = getIntent();
        selectedModel.id = incoming.getStringExtra(IntentKey.ExtraModelId);
        selectedModel.number = incoming.getStringExtra(IntentKey.ExtraModelNumber);
        selectedModel.range = incoming.getStringExtra(IntentKey.ExtraModelRange);
    }


    /**
     * Example: with query "ab" on page 3, typing "abc" forces page 1, cancels the running call,
     * clears the list and fetches "abc". A scroll request for page 4 of "ab" appends, and a second
     * request for page 3 of "ab" returns early. Only a successful response hides the progress bar
     * and refreshes the placeholder.
     */
    private void loadPage(int pageNo, final String query) {
        if (!lastUsedQuery.equals(query)) {
            pageNo = 1;
        }
        if (pageNo == lastUsedPage && lastUsedQuery.equals(query)) {
            return;
        }
        lastUsedQuery = query;
        lastUsedPage = pageNo;
        final boolean isFirstPage = pageNo == FIRST_PAGE;
        Log.d(TAG, String.format("loading page: %s, first: %s, query: %s", pageNo, isFirstPage, query));
        // A new first page replaces the list, so the earlier request is cancelled to keep its
        // results out of the new list.
        if (isFirstPage) {
            if (loadPartsTask != null) {
                loadPartsTask.cancel();
            }
            adapter.clear();
        }
        if (selectedModel != null) {
            loadPartsTask = ApiProvider.epartsService().getParts(pageNo, PAGE_SIZE, query, selectedModel.id);
        } else {
            loadPartsTask = ApiProvider.epartsService().getParts(pageNo, PAGE_SIZE, query);
        }
        recentProgressBar.start();
        loadPartsTask.enqueue(new Callback<EpartsPartItem[]>() {
            @Override
            public void onResponse(@NonNull Call<EpartsPartItem[]> call, @NonNull Response<EpartsPartItem[]> response) {
                if (!response.isSuccessful()) {
                    recentProgressBar.showError(getString(R.string.there_was_a_problem_downloading_parts));
                    return;
                }
                if (response.body() != null) {
                    adapter.addAll(Arrays.asList(response.body()));
                }
                recentProgressBar.hide();
                reloadPlaceholder();
            }

            @Override
            public void onFailure(@NonNull Call<EpartsPartItem[]> call, @NonNull Throwable t) {
                // Cancellation comes from a new first page or onDestroy, so no error is shown for
                // it.
                if (call.isCanceled()) {
                    return;
                }
                recentProgressBar.showError(getString(R.string.there_was_a_problem_downloading_parts));
            }
        });
    }

    /**
     * Resets the scroll listener's page tracking so that later onLoadMore calls count from the
     * start again.
     */
    private void loadFirstPage() {
        if (endlessScrollListener != null) {
            endlessScrollListener.reset();
        }
        loadPage(FIRST_PAGE, EMPTY_QUERY);
    }

    private void configureSearchHandler() {
        searchHandler = new Handler();
    }

    private void getReferencesFromLayout() {
        itemsListView = (ListView) findViewById(R.id.itemsList);
        recentProgressBar = (DelayedProgressBarComponent) findViewById(R.id.mainProgressBar);
        emptyPlaceholder = findViewById(com.daikineurope.ecare.ecareapp.R.id.emptyPlaceholder);
    }

    private void setTitle() {
        if (selectedModel != null && selectedModel.number != null) {
            setTitle(String.format(getString(R.string.eparts_model), selectedModel.number));
        } else {
            setTitle(R.string.search_on_part_number);
        }
    }

    private void attachAdapterToList() {
        adapter = new PartItemsAdapter(this, new ArrayList<EpartsPartItem>());
        itemsListView.setAdapter(adapter);
    }

    private void enableInfiniteScrollPagination() {
        // The listener supplies the next page number and the current query is kept, so loadPage
        // appends to the current results.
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
            public void onItemClick(AdapterView<?> adapterView, final View view, int i, final long l) {
                EpartsPartItem item = adapter.getItem(i);
                if (item == null) {
                    return;
                }
                Intent finalIntent = new Intent(SelectPartActivity.this, PartInfoActivity.class);
                finalIntent.putExtra(PartInfoActivity.ExtraPartId, item.id);
                startActivity(finalIntent);
                // Passing 0 for both animations opens the detail screen without a transition.
                overridePendingTransition(0, 0);
            }
        });
    }

    void reloadPlaceholder() {
        // Runs after each successful response, so a search whose first page is empty shows the
        // placeholder instead of a blank list.
        if (adapter.getCount() == 0) {
            emptyPlaceholder.setVisibility(View.VISIBLE);
        } else {
            emptyPlaceholder.setVisibility(View.GONE);
        }
    }

    private class PartItemsAdapter extends ArrayAdapter<EpartsPartItem> {

        public PartItemsAdapter(Context context, ArrayList<EpartsPartItem> items) {
            // Resource id 0 is passed because getView builds its own row views instead of
            // inflating a layout.
            super(context, 0, items);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            Context context = parent.getContext();

            final EpartsPartItem item = getItem(position);

            if (convertView == null) {
                convertView = new ListItemTwoColumnsComponent(context);
            }
            final ListItemTwoColumnsComponent component = (ListItemTwoColumnsComponent) convertView;
            // An absent or empty part number is replaced by a localized text; the name fills the
            // second column.
            component.setContent(item.number != null && !item.number.isEmpty() ? item.number : getString(R.string.part_number_missing), item.name);

            return convertView;
        }
    }
}
