/*
 * A part-detail row with one tappable view that reports the part's identifier to a cart listener
 * through moreInfo. setContent stores the identifier and installs the click handler, and
 * setShoppingCartListener stores the listener. The two can be called in either order, because the
 * handler reads both fields only when clicked. A tap does nothing until both are present.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.IPartDetailContentItem;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartInputListener;

import java.lang.ref.WeakReference;

public class PartDetailMoreInfoComponent extends ConstraintLayout implements IPartDetailContentItem {

    /**
     * The listener is held weakly, so this row does not keep it alive; once it is collected, taps
     * are ignored.
     */
    private WeakReference<ShoppingCartInputListener> shoppingCartListener = null;


    View moreInfo;

    /**
     * Null until setContent runs; a null identifier also makes taps do nothing.
     */
    String identifier = null;

    public PartDetailMoreInfoComponent(Context context) {
        super(context);
        init(context, null);
    }

    public PartDetailMoreInfoComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PartDetailMoreInfoComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        inflate(context, R.layout.component_more_info, this);
        initComponents(context);
    }

    private void initComponents(Context context) {
       moreInfo = findViewById(R.id.moreInfo);
    }

    /**
     * Each call installs a fresh click listener, replacing the old one. The handler reads the
     * identifier field at click time, so the latest content wins.
     */
    @Override
    public void setContent(PartDetailContent content) {
        this.identifier = content.getIdentifier();
        addMoreInfoAction();
    }

    @Override
    public void setShoppingCartListener(ShoppingCartInputListener listener) {
        shoppingCartListener = new WeakReference<>(listener);
    }

    private void addMoreInfoAction() {
        moreInfo.setOnClickListener(v -> {
            ShoppingCartInputListener listener = shoppingCartListener != null ? shoppingCartListener.get() : null;
            if(listener!=null && identifier != null) {
                listener.moreInfo(identifier);
            }
        });
    }


}
