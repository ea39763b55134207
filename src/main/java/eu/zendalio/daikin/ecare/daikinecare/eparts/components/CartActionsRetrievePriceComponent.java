/*
 * A ConstraintLayout that inflates a fixed cart-action layout into itself and fits the part-detail
 * content item contract, but it ignores both the content and the shopping cart listener it is
 * given.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.IPartDetailContentItem;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartInputListener;

public class CartActionsRetrievePriceComponent extends ConstraintLayout implements IPartDetailContentItem {


    public CartActionsRetrievePriceComponent(Context context) {
        super(context);
        init(context, null);
    }

    public CartActionsRetrievePriceComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CartActionsRetrievePriceComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    /**
     * Inflating with this component as the root makes the layout's views its children. The
     * attribute set is accepted but never read.
     */
    private void init(Context context, AttributeSet set) {
        inflate(context, R.layout.component_cart_actions_retrieve_price, this);
        initComponents();
    }

    private void initComponents() {

    }



    @Override
    public void setContent(PartDetailContent content) {
        //has nothing to show
    }

    /**
     * The listener is discarded, so nothing in this component can report input back to the cart.
     */
    @Override
    public void setShoppingCartListener(ShoppingCartInputListener listener) {

    }
}
