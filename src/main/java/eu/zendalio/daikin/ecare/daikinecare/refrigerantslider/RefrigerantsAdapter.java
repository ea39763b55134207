/*
 * Supplies the refrigerant names to a list, building each row as a RefrigerantListItemComponent
 * and marking the row whose position equals the observer's selected refrigerant position.
 */
package eu.zendalio.daikin.ecare.daikinecare.refrigerantslider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class RefrigerantsAdapter extends ArrayAdapter<String> {
    private RulerRefrigerantsObserver observer;

    RefrigerantsAdapter(Context context, ArrayList<String> refrigerants, RulerRefrigerantsObserver observer) {
        // Resource id 0 is passed because getView builds its own rows and never inflates from a
        // layout resource.
        super(context, 0, refrigerants);
        this.observer = observer;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        Context context = parent.getContext();

        String label = getItem(position);

        // A recycled row is reused as it is; setData below overwrites both its label and its
        // selection style.
        RefrigerantListItemComponent item = (RefrigerantListItemComponent)converView;
        if (null == item) {
            item = new RefrigerantListItemComponent(context);
        }

        item.setData(label, position, observer.getPositionOfSelectedRefrigerant());

        return item;
    }
}
