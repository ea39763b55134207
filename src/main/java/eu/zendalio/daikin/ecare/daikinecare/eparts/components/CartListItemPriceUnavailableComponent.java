/*
 * A cart row for a part whose price is unavailable. It shows only the part name, the part number
 * and an amount spinner; setContent leaves the extra partNumber view untouched. setContent stores
 * the content and preselects the amount, and it attaches the spinner's selection listener only
 * when a listener reference has already been set, so setShoppingCartListener must come first. Each
 * selection then goes to the weakly held listener as a changeAmount call with the content
 * identifier and the chosen number.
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

public class CartListItemPriceUnavailableComponent extends ConstraintLayout implements IPartDetailContentItem {


    TextView partNameTextView;
    TextView partNumberTextView;
    Spinner amountSpinner;
    ArrayAdapter amountAdapter;
    /**
     * Looked up during inflation but never written afterwards, so it shows whatever the layout
     * defines.
     */
    TextView partNumber;
    /**
     * Lets the spinner callback find the identifier of the item this row currently shows.
     */
    PartDetailContent content = null;
    List<String> choices;
    EpartsAmountSource amountChoices = new EpartsAmountSource();

    private static final String TAG = "CartListItemUnavailable";
    private WeakReference<ShoppingCartInputListener> shoppingCartListener = null;

    public CartListItemPriceUnavailableComponent(Context context) {
        super(context);
        init(context, null);
    }

    public CartListItemPriceUnavailableComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet set) {
        inflate(context, R.layout.component_list_item_unavailable, this);
        initComponents(context);
    }

    /**
     * The spinner must exist in the inflated layout, because addItemsToAmountSpinner sets its
     * adapter right away.
     */
    private void initComponents(Context context) {
        partNameTextView = (TextView) findViewById(R.id.cartListItemPricePartName);
        partNumberTextView = (TextView) findViewById(R.id.cartListItemPricePartNumber);
        amountSpinner = (Spinner) findViewById(R.id.cartListItemPriceAmountSpinner);
        partNumber = (TextView)findViewById(R.id.partNumber);
        addItemsToAmountSpinner(context);
    }

    private void addItemsToAmountSpinner(Context context) {
        // Each row asks EpartsAmountSource for its own list and keeps it for later index lookups.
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
    }

    @Override
    public void setShoppingCartListener(ShoppingCartInputListener listener) {
        shoppingCartListener = new WeakReference<>(listener);
    }

    /**
     * A stored amount of zero leaves the spinner alone, while 4 would select the index of "4" in
     * choices. The listener step follows either way.
     */
    private void setSelectedAmount(int amount) {
        if (amount != 0) {
            int index = choices.indexOf(String.valueOf(amount));
            amountSpinner.setSelection(index);
        }
        addSelectAmountListenerToSpinner();
    }

    /**
     * The listener is attached once shoppingCartListener has been set.
     */
    private void addSelectAmountListenerToSpinner() {
        // Without a listener reference, no selection listener is installed, and amount changes
        // stay within the spinner.
        if(shoppingCartListener!=null){
            amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ShoppingCartInputListener listener = shoppingCartListener.get();
                    if (listener != null && content != null) {
                        // The adapter item at the chosen position is a choice string, which is
                        // parsed into the amount that is sent out.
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
}
