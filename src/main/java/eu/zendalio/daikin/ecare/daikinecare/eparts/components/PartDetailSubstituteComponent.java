/*
 * A part-detail row that shows a substitute part number. Construction inflates the layout and
 * caches the number view. setContent writes the content's first text column into it, and writes a
 * dash when that value is null. The cart listener is ignored.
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

public class PartDetailSubstituteComponent extends ConstraintLayout implements IPartDetailContentItem {

    /**
     * Filled only by setContent; until then it shows whatever the inflated layout defines.
     */
    TextView partNumber;


    public PartDetailSubstituteComponent(Context context) {
        super(context);
        init(context, null);
    }

    public PartDetailSubstituteComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PartDetailSubstituteComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        inflate(context, R.layout.component_part_detail_substitute, this);
        initComponents(context);
    }

    private void initComponents(Context context) {
        partNumber = findViewById(R.id.partNumber);
    }

    @Override
    public void setContent(PartDetailContent content) {
        String part = content.getTextColumn1();
        // Only null triggers the dash. An empty string is shown as it is, which leaves the view
        // blank.
        if(part!=null) {
            partNumber.setText(part);
        } else {
            partNumber.setText("-");
        }
    }

    /**
     * No listener is kept, because nothing in this row can be tapped.
     */
    @Override
    public void setShoppingCartListener(ShoppingCartInputListener listener) {

    }
}
