/*
 * Lets the user pick a refrigerant from a full-screen list and reports the pick to the ruler's
 * observer. The observer reaches this screen through the Observer enum slot rather than the
 * Intent. The launching screen stores it with Observer.setData just before starting this activity.
 * onCreate takes it with getData, which empties the slot, and finishes at once if nothing was
 * stored.
 */
package eu.zendalio.daikin.ecare.daikinecare.refrigerantslider;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity;

public class RefrigerantListActivity extends BaseActivity {
    private RefrigerantsAdapter adapter;
    private ListView listView;
    private RulerRefrigerantsObserver observer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refrigerant_list);

        // getData clears the slot, so this read is the only one that sees the stored observer.
        observer = Observer.getData();
        if (observer == null) {
            finish();
            return;
        }

        listView = findViewById(R.id.listView);
        adapter = new RefrigerantsAdapter(this, observer.getSelectableRefrigerants(), observer);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> v, View v1, int pos, long id) {
                // getChildAt only covers rows currently attached and returns null past them, so
                // off-screen positions are skipped; recycled rows get their state back from the
                // adapter.
                for(int i = 0; i < listView.getCount(); i++) {
                    RefrigerantListItemComponent item = (RefrigerantListItemComponent)listView.getChildAt(i);
                    if (item==null) continue;

                    item.deselect();
                }

                RefrigerantListItemComponent item = (RefrigerantListItemComponent)v1;
                item.select();

                // List positions equal indexes into the observer's refrigerant array, because the
                // adapter's names were built from that array in the same order.
                observer.selectRefrigerant(pos);

                // Closing returns to the ruler, whose subscribed listeners were already told of
                // the new refrigerant by selectRefrigerant.
                finish();
            }
        });

        setTitle(R.string.choose_your_refrigerant);
    }

    /**
     * Single-slot hand-off between activities; setData overwrites any earlier value and getData
     * empties the slot.
     */
    public enum Observer {
        INSTANCE;

        private RulerRefrigerantsObserver observer;

        public static void setData(RulerRefrigerantsObserver data){
            INSTANCE.observer = data;
        }

        public static RulerRefrigerantsObserver getData(){
            RulerRefrigerantsObserver observer = INSTANCE.observer;
            INSTANCE.observer = null;

            return observer;
        }
    }
}
