/*
 * Hosts the refrigerant ruler. It reads the refrigerant data from assets, wraps it in one
 * RulerRefrigerantsObserver and hands that observer to the value and chooser components. onResume
 * resumes the components before making the first selection, which uses the saved preference.
 * Depending on the layout, the refrigerant is picked either from an inline list built here or from
 * RefrigerantListActivity, which gets the observer through its static slot. The unit is picked
 * from a menu dialog.
 */
package eu.zendalio.daikin.ecare.daikinecare.refrigerantslider;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;
import eu.zendalio.daikin.ecare.daikinecare.refrigerantslider.models.RulerRefrigerantStorageContainer;

public class RulerActivity extends BaseActivity {
    private RulerValueComponent valueComponent;
    private ChooseRefrigerantComponent chooseRefrigerantComponent;

    private ListView refrigerantListView;

    private RefrigerantsAdapter refrigerantsAdapter;
    private SelectUnitDialog selectUnitDialog;
    /**
     * Created once in onCreate and shared by the components, the list adapter, the unit dialog and
     * the list screen, so all of them see one selection.
     */
    private RulerRefrigerantsObserver observer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ruler);

        valueComponent = findViewById(R.id.rulerValueComponent);
        chooseRefrigerantComponent = findViewById(R.id.chooseRulerRefrigerantComponent);
        // Null when the layout has no inline list; the same holds for the chooser component, and
        // the null checks below let one class serve both layouts.
        refrigerantListView = findViewById(R.id.refrigerantListView);

        setTitle(R.string.refrigerant_tool_title);

        createObserver();

        valueComponent.setObserver(observer);

        if (chooseRefrigerantComponent != null) {
            chooseRefrigerantComponent.setObserver(observer);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        valueComponent.onResume();

        if (chooseRefrigerantComponent != null) {
            chooseRefrigerantComponent.onResume();
        }

        // Only the first resume makes a selection; later resumes, such as returning from the list
        // screen, keep the current refrigerant. The components were resumed just above, so they
        // are already in place for this first selection.
        if (observer.getCurrent() == null) {
            observer.selectRefrigerant(observer.getSavedRefrigerantIndex());
        }

        if (refrigerantListView != null) {
            // Rebuilt on every resume so the highlighted row matches the observer's current
            // position, including a pick made on another screen.
            refrigerantsAdapter = new RefrigerantsAdapter(this, observer.getSelectableRefrigerants(), observer);
            refrigerantListView.setAdapter(refrigerantsAdapter);

            refrigerantListView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> v, View v1, int pos, long id) {
                    for (int i = 0; i < refrigerantListView.getCount(); i++) {
                        RefrigerantListItemComponent item = (RefrigerantListItemComponent)refrigerantListView.getChildAt(i);
                        if (item == null) continue;

                        item.deselect();
                    }

                    RefrigerantListItemComponent item = (RefrigerantListItemComponent)v1;
                    item.select();

                    // Unlike the separate list screen, this inline list stays open after a pick.
                    observer.selectRefrigerant(pos);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.options_refrigerant_ruler, menu);

        MenuItem item = menu.findItem(R.id.selectUnit);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                selectUnitDialog = new SelectUnitDialog();
                selectUnitDialog.show(RulerActivity.this, observer);
                // Returning false reports the click as not consumed, so the platform's normal menu
                // item handling still runs after the dialog is shown.
                return false;
            }
        });

        return true;
    }

    public void onChooseRefrigerantClick(View view) {
        Intent intent = new Intent(this, RefrigerantListActivity.class);

        //we pass an instance of observer with an static variable
        //it will be removed inside of refrigerant list activity!
        RefrigerantListActivity.Observer.setData(observer);

        startActivity(intent);
    }

    /**
     * Reads the bundled JSON for the current locale; the new observer has no refrigerant selected
     * until onResume selects one.
     */
    private void createObserver() {
        RulerRefrigerantsReader reader = new RulerRefrigerantsReader();
        RulerRefrigerantStorageContainer storage = reader.read(this);

        observer = new RulerRefrigerantsObserver(storage);
    }
}
