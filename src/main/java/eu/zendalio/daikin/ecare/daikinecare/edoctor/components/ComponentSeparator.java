/*
 * A LinearLayout that fills itself from R.layout.component_separator; all three constructors,
 * covering creation from code and from XML attributes, run init, so the layout is always attached.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import eu.zendalio.daikin.ecare.daikinecare.R;

public class ComponentSeparator extends LinearLayout {
    public ComponentSeparator(Context context) {
        super(context);
        init();
    }

    public ComponentSeparator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ComponentSeparator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflating with this view as root adds the layout's views as children of this view.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.component_separator, this);
    }
}
