/*
 * A fixed part-detail row that inflates an unavailable-part layout and does nothing more. It keeps
 * no view references, and it accepts both IPartDetailContentItem calls but ignores them. A caller
 * can therefore hand it content and a listener exactly as it does for the other detail rows.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.IPartDetailContentItem;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartInputListener;

public class PartDetailUnavailableComponent extends ConstraintLayout implements IPartDetailContentItem  {


    public PartDetailUnavailableComponent(Context context) {
        super(context);
        init(context, null);
    }

    public PartDetailUnavailableComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PartDetailUnavailableComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        inflate(context, R.layout.component_part_detail_unavailable, this);
        initComponents(context);
    }

    private void initComponents(Context context) {

    }

    /**
     * The content is ignored, so the row looks the same for every part.
     */
    @Override
    public void setContent(PartDetailContent content) {

    }

    /**
     * The listener is dropped, since the row has no actions to report.
     */
    @Override
    public void setShoppingCartListener(ShoppingCartInputListener listener) {

    }
}
