/*
 * Adds the framework's last and enabled states to the layout's drawable state so that a state-list
 * background can react to them. The last state is set when the layout's parent is the final child
 * of the grandparent. Position is therefore judged one level up, not from the layout itself.
 */
package eu.zendalio.daikin.ecare.daikinecare.componentlib.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class BorderedLinearLayout extends LinearLayout {

    public BorderedLinearLayout(Context contex, AttributeSet attributeSet, int i) {
        super(contex, attributeSet, i);
    }

    public BorderedLinearLayout(Context contex) {
        super(contex);
    }

    public BorderedLinearLayout(Context contex, AttributeSet attributeSet) {
        super(contex, attributeSet);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {

        ViewGroup parent = (ViewGroup)getParent();

        // While detached there is no parent to check, so only the base states are reported.
        if (parent == null) {
            return super.onCreateDrawableState(extraSpace);
        }

        parent = (ViewGroup)parent.getParent();

        if (parent == null) {
            return super.onCreateDrawableState(extraSpace);
        }

        boolean isLast = parent.getChildAt(parent.getChildCount() - 1) == (ViewGroup)getParent();

        // Two extra slots are reserved, one for each state that may be merged below.
        final int [] drawableStates = super.onCreateDrawableState(extraSpace + 2);

        if (isLast) {
            mergeDrawableStates(drawableStates, new int[] { android.R.attr.state_last });
        }

        if (isEnabled()) {
            mergeDrawableStates(drawableStates, new int[] { android.R.attr.state_enabled });
        }

        return drawableStates;
    }
}
