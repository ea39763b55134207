/*
 * A priced cart row. Besides the part name, part number and amount spinner, it shows a stock icon,
 * a stock label and a price taken from the third text column. setContent stores the content, fills
 * every view and preselects the amount, which also installs the spinner's selection listener. Each
 * user choice goes back to a weakly held ShoppingCartInputListener as a changeAmount call carrying
 * the content identifier and the parsed amount, so that listener should be set before selections
 * happen.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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

public class CartListItemPriceComponent extends ConstraintLayout implements IPartDetailContentItem {


    TextView partNameTextView;
    TextView partNumberTextView;
    Spinner amountSpinner;
    ArrayAdapter amountAdapter;
    ImageView stockImageView;
    TextView stockTextView;
    TextView priceTextView;
    /**
     * Read by the spinner callback to tag amount changes with this row's identifier. It is null
     * before the first setContent call.
     */
    PartDetailContent content = null;
    List<String> choices;
    EpartsAmountSource amountChoices = new EpartsAmountSource();

    private static final String TAG = "CartListItemPrice";
    /**
     * get() returns null once the listener has been collected, and the callback then does nothing.
     */
    private WeakReference<ShoppingCartInputListener> shoppingCartListener = null;

    public CartListItemPriceComponent(Context context) {
        super(context);
        init(context, null);
    }

    public CartListItemPriceComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet set) {
        inflate(context, R.layout.component_list_item_eparts_cart_list_item_price, this);
        initComponents(context);
    }

    private void initComponents(Context context) {
        partNameTextView = (TextView) findViewById(R.id.cartListItemPricePartName);
        partNumberTextView = (TextView) findViewById(R.id.cartListItemPricePartNumber);
        amountSpinner = (Spinner) findViewById(R.id.cartListItemPriceAmountSpinner);
        stockImageView = (ImageView) findViewById(R.id.cartListItemPriceStockImageView);
        stockTextView = (TextView) findViewById(R.id.cartListItemPriceStockTextView);
        priceTextView = (TextView) findViewById(R.id.cartListItemPricePriceTextView);
        addItemsToAmountSpinner(context);
    }

    /**
     * The adapter wraps the same list that choices holds, so an index found in choices is a valid
     * spinner position.
     */
    private void addItemsToAmountSpinner(Context context) {
        choices = amountChoices.getChoices(context);
        amountAdapter = new ArrayAdapter(context, R.layout.layout_amount_spinner, choices);
        amountSpinner.setAdapter(amountAdapter);
    }

    @Override
    public void setContent(PartDetailContent content) {
        // Stored first so the selection listener attached below can reach this content.
        this.content = content;
        partNameTextView.setText(content.getTextColumn1());
        partNumberTextView.setText(content.getTextColumn2());
        setSelectedAmount(content.getAmountValue());
        stockImageView.setImageDrawable(content.getStockImage());
        stockTextView.setText(content.getStockLabel());
        priceTextView.setText(content.getTextColumn3());
    }

    @Override
    public void setShoppingCartListener(ShoppingCartInputListener listener) {
        shoppingCartListener = new WeakReference<>(listener);
    }

    /**
     * Zero means there is no stored amount, and the spinner stays where it is. Otherwise the
     * amount is turned into text, so 5 looks up "5" in choices and selects that index.
     */
    private void setSelectedAmount(int amount) {
        if (amount != 0) {
            int index = choices.indexOf(String.valueOf(amount));
            amountSpinner.setSelection(index);
        }
        addSelectAmountListenerToSpinner();
    }

    /**
     * Each call installs a new anonymous listener that replaces the previous one on the spinner.
     */
    private void addSelectAmountListenerToSpinner() {
        amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // The chosen entry is parsed back into an int, so "5" reaches the listener as 5
            // together with the row's identifier.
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
