/*
 * A two-column text row used as a part-detail content item. Construction inflates the layout,
 * finds both column views and then fills them from XML attributes. A later setContent overwrites
 * both columns with the content's first two text columns. The cart listener hook does nothing, so
 * the row only displays text.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.IPartDetailContentItem;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartInputListener;

public class ListItemEpartsUnitModelComponent extends ConstraintLayout implements IPartDetailContentItem {

    TextView column1Text;
    TextView column2Text;

    public ListItemEpartsUnitModelComponent(Context context) {
        super(context);
        init(context, null);
    }

    public ListItemEpartsUnitModelComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ListItemEpartsUnitModelComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Only columns 1 and 2 of the content are read; any other fields have no effect on this row.
     */
    @Override
    public void setContent(PartDetailContent content) {
        column1Text.setText(content.getTextColumn1());
        column2Text.setText(content.getTextColumn2());
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        inflate(context, R.layout.component_list_item_eparts_unit_model, this);
        initComponents();
        // Attributes are read after initComponents because they write into the column views found
        // there.
        setAttributes(context, attrs);
    }

    private void initComponents() {
        column1Text = findViewById(R.id.column1Text);
        column2Text = findViewById(R.id.column2Text);
    }

    private void setAttributes(Context context, AttributeSet attrs) {
        // Reads the ListItemLabelValueComponent styleable: index 0 fills the first column and
        // index 1 the second. An attribute that is not set yields null, which leaves that column
        // empty, as with the one-argument constructor that passes null attrs.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListItemLabelValueComponent, 0, 0);
        try {
            column1Text.setText(a.getString(0));
            column2Text.setText(a.getString(1));
        } finally {
            // Recycling in finally returns the TypedArray even if setting text throws.
            a.recycle();
        }
    }

    @Override
    public void setShoppingCartListener(ShoppingCartInputListener listener) {

    }
}
