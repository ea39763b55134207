/*
 * A bare ConstraintLayout for a list item. Each of its three constructors only passes its
 * arguments to the superclass, so the class adds no views or behaviour of its own.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ListItemEpartsNoRecentOrdersComponent  extends ConstraintLayout {
    public ListItemEpartsNoRecentOrdersComponent(Context context) {
        super(context);
    }

    public ListItemEpartsNoRecentOrdersComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListItemEpartsNoRecentOrdersComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    private void init(Context context) {
    }
}
