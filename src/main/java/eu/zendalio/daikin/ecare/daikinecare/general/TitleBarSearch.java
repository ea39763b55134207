package eu.zendalio.daikin.ecare.daikinecare.general;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.MenuRes;
import androidx.appcompat.widget.SearchView;

/**
 * A search field in the action bar: the menu's item with a SearchView action view holds the query,
 * and a submitted query runs the given action.
 */
public class TitleBarSearch {

    private final Activity activity;
    private String currentSearchText = "";

    public TitleBarSearch(Activity activity) {
        this.activity = activity;
    }

    public void configure(@MenuRes int menuResource, Menu menu, final Runnable onSearch) {
        activity.getMenuInflater().inflate(menuResource, menu);
        for (int index = 0; index < menu.size(); index++) {
            MenuItem item = menu.getItem(index);
            if (item.getActionView() instanceof SearchView) {
                SearchView searchView = (SearchView) item.getActionView();
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        currentSearchText = query;
                        searchView.clearFocus();
                        onSearch.run();
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        currentSearchText = newText;
                        return false;
                    }
                });
            }
        }
    }

    public String getCurrentSearchText() {
        return currentSearchText;
    }
}
