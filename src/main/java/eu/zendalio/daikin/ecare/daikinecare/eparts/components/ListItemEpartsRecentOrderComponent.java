/*
 * A list row that shows one recent order. Construction inflates the row layout into this view and
 * caches the title view. setOrder then stores the order and shows the summary text the order
 * builds from the view's context, so it works only after construction has found the title view.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsRecentOrder;

public class ListItemEpartsRecentOrderComponent extends ConstraintLayout {

    TextView titleTextView;
    EpartsRecentOrder order;

    public ListItemEpartsRecentOrderComponent(Context context) {
        super(context);
        init(context, null);
    }

    public ListItemEpartsRecentOrderComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        inflate(context, R.layout.component_list_item_eparts_recent_order, this);
        initComponents();
    }

    private void initComponents() {
        titleTextView = findViewById(R.id.listItemEpartsRecentOrderTitle);
    }

    /**
     * The order is kept on the view and getSummary is called on it directly, so it must be
     * non-null.
     */
    public void setOrder(EpartsRecentOrder order) {
        this.order = order;
        titleTextView.setText(order.getSummary(getContext()));
    }
}
