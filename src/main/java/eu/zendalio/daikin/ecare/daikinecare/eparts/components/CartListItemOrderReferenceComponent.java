/*
 * A single editable order-reference field. setContent writes the content's first text column into
 * it, and every later edit is passed as a whole string to the weakly held shopping cart listener
 * through changeOrderRefernece. The text watcher is installed during inflation, before any
 * listener exists, so the listener field must be set before the text first changes.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.IPartDetailContentItem;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartInputListener;

import java.lang.ref.WeakReference;

public class CartListItemOrderReferenceComponent extends ConstraintLayout implements IPartDetailContentItem {

    EditText orderReference;

    private WeakReference<ShoppingCartInputListener> shoppingCartListener = null;

    public CartListItemOrderReferenceComponent(Context context) {
        super(context);
        init(context, null);
    }

    public CartListItemOrderReferenceComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CartListItemOrderReferenceComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    private void init(Context context, AttributeSet set) {
        inflate(context, R.layout.component_cart_order_reference, this);
        initComponents();
    }

    private void initComponents() {
        orderReference = findViewById(R.id.orderReference);
        orderReference.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // A null Editable is reported as an empty string, so the listener always receives
                // a non-null value.
                String str = s != null ? s.toString() : "";
                ShoppingCartInputListener listener = shoppingCartListener.get();
                if (listener != null) {
                    listener.changeOrderRefernece(str);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Setting the text also fires the watcher, so the listener receives this value as if it had
     * been typed. This requires setShoppingCartListener to have been called first.
     */
    @Override
    public void setContent(PartDetailContent content) {
        orderReference.setText(content.getTextColumn1());
    }

    @Override
    public void setShoppingCartListener(ShoppingCartInputListener listener) {
        // The WeakReference leaves the listener's lifetime to whoever owns it.
        shoppingCartListener = new WeakReference<>(listener);
    }
}
