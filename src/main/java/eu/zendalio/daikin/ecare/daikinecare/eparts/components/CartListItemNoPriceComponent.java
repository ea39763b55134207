/*
 * A cart row without a price. It shows a part's name and number and an amount spinner whose
 * choices come from EpartsAmountSource. setContent fills the texts, preselects the stored amount,
 * attaches the selection listener and enables the spinner only for editable content. Each
 * selection is reported to a weakly held ShoppingCartInputListener as an amount change keyed by
 * the content's identifier, so setShoppingCartListener is expected to be called before the user
 * picks a value.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsAmountSource;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.IPartDetailContentItem;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartInputListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class CartListItemNoPriceComponent extends ConstraintLayout implements IPartDetailContentItem {


    TextView partNameTextView;
    TextView partNumberTextView;
    Spinner amountSpinner;
    ArrayAdapter amountAdapter;
    /**
     * Kept so the spinner callback can look up the identifier of the row it belongs to. It is null
     * until setContent runs.
     */
    PartDetailContent content = null;
    List<String> choices;
    EpartsAmountSource amountChoices = new EpartsAmountSource();

    private static final String TAG = "CartListItemNoPrice";
    /**
     * Held weakly so this row does not keep the listener alive. The callback reads it through
     * get() and does nothing once it has been cleared.
     */
    private WeakReference<ShoppingCartInputListener> shoppingCartListener = null;

    public CartListItemNoPriceComponent(Context context) {
        super(context);
        init(context, null);
    }

    public CartListItemNoPriceComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet set) {
        inflate(context, R.layout.component_list_item_eparts_cart_list_item_no_price, this);
        initComponents(context);
    }

    private void initComponents(Context context) {
        partNameTextView = (TextView) findViewById(R.id.cartListItemNoPricePartName);
        partNumberTextView = (TextView) findViewById(R.id.cartListItemNoPricePartNumber);
        amountSpinner = (Spinner) findViewById(R.id.cartListItemNoPriceAmountSpinner);
        addItemsToAmountSpinner(context);
    }

    /**
     * The choice strings are parsed back into amounts in the selection callback, so each one must
     * be a decimal integer that parseInt accepts.
     */
    private void addItemsToAmountSpinner(Context context) {
        choices = amountChoices.getChoices(context);
        amountAdapter = new ArrayAdapter(context, R.layout.layout_amount_spinner, choices);
        amountSpinner.setAdapter(amountAdapter);
    }

    @Override
    public void setContent(PartDetailContent content) {
        this.content = content;
        partNameTextView.setText(content.getTextColumn1());
        partNumberTextView.setText(content.getTextColumn2());
        setSelectedAmount(content.getAmountValue());
        amountSpinner.setEnabled(!content.isReadOnly());
    }

    @Override
    public void setShoppingCartListener(ShoppingCartInputListener listener) {
        shoppingCartListener = new WeakReference<>(listener);
    }

    /**
     * An amount of zero leaves the spinner's current selection as it is. Any other amount is
     * matched as its decimal string: for example, 3 becomes "3", and the spinner selects that
     * entry's index in choices.
     */
    private void setSelectedAmount(int amount) {
        if (amount != 0) {
            int index = choices.indexOf(String.valueOf(amount));
            amountSpinner.setSelection(index);
        }
        // Each setContent call installs a fresh listener that replaces the earlier one.
        addSelectAmountListenerToSpinner();
    }

    private void addSelectAmountListenerToSpinner() {
        amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ShoppingCartInputListener listener = shoppingCartListener.get();
                if (listener != null && content != null) {
                    String item = (String) amountAdapter.getItem(position);
                    listener.changeAmount(content.getIdentifier(), Integer.parseInt(item));
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                Log.d(TAG, "selected nothing");
            }

        });
    }
}
