/*
 * Shows an order total. The constructor inflates a layout that holds a total-price text view, and
 * each setContent call copies the content's third text column into that view. The view is looked
 * up during inflation, so setContent depends on the one- or two-argument constructor having run
 * first.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.IPartDetailContentItem;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartInputListener;

public class CartActionsSendOrderTotalComponent extends ConstraintLayout implements IPartDetailContentItem {

    /**
     * Found by id right after inflation and unset until then.
     */
    TextView totalPriceValue;

    public CartActionsSendOrderTotalComponent(Context context) {
        super(context);
        init(context, null);
    }

    public CartActionsSendOrderTotalComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CartActionsSendOrderTotalComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    private void init(Context context, AttributeSet set) {
        inflate(context, R.layout.component_cart_actions_order_total, this);
        initComponents();
    }

    private void initComponents() {
        totalPriceValue =  findViewById(R.id.totalPriceValue);
    }

    /**
     * Replaces the displayed total on each call, so the content must not be null.
     */
    @Override
    public void setContent(PartDetailContent content) {
        totalPriceValue.setText(content.getTextColumn3());
    }

    @Override
    public void setShoppingCartListener(ShoppingCartInputListener listener) {

    }
}
