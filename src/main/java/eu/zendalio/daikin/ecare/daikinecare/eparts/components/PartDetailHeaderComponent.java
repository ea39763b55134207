/*
 * A part-detail header row that shows a single text. Construction inflates its layout and caches
 * the key view, and setContent copies the content's first text column into it. The cart listener
 * is ignored, so the row is display-only.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.IPartDetailContentItem;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartInputListener;

public class PartDetailHeaderComponent extends ConstraintLayout implements IPartDetailContentItem {

    /**
     * Stays at its layout text until setContent runs.
     */
    TextView partKey;

    public PartDetailHeaderComponent(Context context) {
        super(context);
        init(context, null);
    }

    public PartDetailHeaderComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        inflate(context, R.layout.component_part_detail_header, this);
        initComponents(context);
    }

    private void initComponents(Context context) {
        partKey = findViewById(R.id.partKey);
    }

    /**
     * Only the first text column is shown; whatever else the content carries is not used here.
     */
    @Override
    public void setContent(PartDetailContent content) {
        partKey.setText(content.getTextColumn1());
    }

    @Override
    public void setShoppingCartListener(ShoppingCartInputListener listener) {

    }
}
