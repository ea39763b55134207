/*
 * A part-detail row that lets the user request a price, pick a quantity and toggle the part in the
 * cart. Each action is reported to a weakly held ShoppingCartInputListener together with the
 * content's identifier. Construction inflates the layout, finds the views, fills the quantity
 * spinner from EpartsAmountSource and wires the price and cart click handlers. setContent stores
 * the content and then updates, in turn, the spinner selection, the cart button look, the loading
 * state and the price label. All handlers read the content and listener fields when they fire, so
 * they act on whatever was set last.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.components;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsAmountSource;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.IPartDetailContentItem;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContent;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartInputListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class PartDetailPriceComponent extends ConstraintLayout implements IPartDetailContentItem {
    private static final String TAG = "DetailPriceComponent";

    TextView retrievePrice;
    Spinner amountSpinner;
    Button addToCartButton;
    ProgressBar progressBar;
    /**
     * Quantity labels shown by the spinner. Preselection finds an amount here by its decimal
     * string, and the selection handler parses the chosen label back to an int.
     */
    List<String> choices;
    ArrayAdapter amountAdapter;

    /**
     * Set by setShoppingCartListener. The click and selection handlers call get() on it directly,
     * so it must be set before the user can tap or the spinner can report a selection.
     */
    private WeakReference<ShoppingCartInputListener> shoppingCartListener = null;


    EpartsAmountSource amountChoices = new EpartsAmountSource();
    /**
     * The last content passed to setContent; while null, taps and selections are ignored.
     */
    PartDetailContent content = null;


    public PartDetailPriceComponent(Context context) {
        super(context);
        init(context, null);
    }

    public PartDetailPriceComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PartDetailPriceComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    public void setShoppingCartListener(ShoppingCartInputListener listener) {
        shoppingCartListener = new WeakReference<>(listener);

    }

    @Override
    public void setContent(PartDetailContent content) {
        this.content = content;
        preselectAmountAndEnableSpinner(content.getAmountValue());
        setAddToCartButtonStyle(content.getAddedToCart());
        // applyLoadingState is the only place that enables or disables the spinner and cart
        // button, so the loading flag alone decides whether they accept input.
        applyLoadingState(content.isLoading());
        setPriceLabel(content.getTextColumn3(), content.getHasAction());
    }

    /**
     * With an action, the label gets the semibold style and an underline; without one, it gets the
     * price style and the underline is removed. OR-ing and AND-NOT-ing the paint flags changes
     * only the underline bit and keeps the others.
     */
    private void setPriceLabel(String text, Boolean hasAction) {
        retrievePrice.setText(text);

        if(hasAction) {
            // setTextAppearance(int) exists only from API 23, so on older devices the text style
            // stays as it was and only the underline changes.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                retrievePrice.setTextAppearance(R.style.TextSemibold14);
            }
            retrievePrice.setPaintFlags(retrievePrice.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                retrievePrice.setTextAppearance(R.style.TextPartPrice);
            }
            retrievePrice.setPaintFlags(retrievePrice.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }

    }

    /**
     * While loading, the price text is hidden and the progress bar shown, and both inputs are
     * disabled so no amount or cart change can be sent. INVISIBLE rather than GONE keeps each
     * view's space, so the layout does not shift.
     */
    private void applyLoadingState(Boolean isLoading) {
        if(isLoading) {
            retrievePrice.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);
            amountSpinner.setEnabled(false);
            addToCartButton.setEnabled(false);
        } else {
            retrievePrice.setVisibility(VISIBLE);
            progressBar.setVisibility(INVISIBLE);
            amountSpinner.setEnabled(true);
            addToCartButton.setEnabled(true);
        }
    }

    /**
     * Picks the button background and cart icon by cart state: blue with the plain icon when the
     * part is not in the cart, purple with the added icon when it is. The icon goes in the right
     * compound slot and the other three slots are cleared.
     */
    private void setAddToCartButtonStyle(Boolean inCart) {
        if(!inCart) {
            addToCartButton.setBackground(getResources().getDrawable(R.drawable.sh_blue_button_rounded_corners_2dp));
            addToCartButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_shoppingcart_white), null);
        } else {
            addToCartButton.setBackground(getResources().getDrawable(R.drawable.sh_purple_button_rounded_corners_2dip));
            addToCartButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_shoppingcart_white_added), null);
        }
    }

    /**
     * An amount of 0 leaves the spinner where it is. Otherwise the amount's string is looked up in
     * choices; for example, amount 5 selects the position of "5". The selection listener is
     * installed on every call, after the selection, replacing any earlier one.
     */
    private void preselectAmountAndEnableSpinner(int amountValue) {
        if(amountValue!=0) {
            int amountValuePosition = choices.indexOf(String.valueOf(amountValue));
            amountSpinner.setSelection(amountValuePosition);
        }
        addSelectAmountListenerToSpinner();
}

    private void init(Context context, @Nullable AttributeSet attrs) {
        inflate(context, R.layout.component_part_detail_price, this);
        initComponents(context);
    }

    private void initComponents(Context context) {
        retrievePrice = findViewById(R.id.retrievePriceButton);
        amountSpinner = findViewById(R.id.amountSpinner);
        addToCartButton = findViewById(R.id.addToCartButton);
        // The progress bar id comes from a different package's R class than the other views.
        progressBar = findViewById(com.daikineurope.ecare.ecareapp.R.id.progressBar);
        // The spinner items are loaded during construction, so choices is already filled when
        // setContent looks up an amount.
        addItemsToAmountSpinner(context);
        addRetrievePriceAction();
        addAddToCartAction();
    }

    private void addAddToCartAction() {
        addToCartButton.setOnClickListener(view -> {
            // Passes the current cart flag so the listener can tell whether this is an add or a
            // remove. The button's look does not change here; only a later setContent restyles it.
            ShoppingCartInputListener listener = shoppingCartListener.get();
            if(listener!=null && content != null) {
                listener.toggleAddToBasket(content.getIdentifier(), content.getAddedToCart());
            }
        });

    }

    private void addRetrievePriceAction() {
        retrievePrice.setOnClickListener(view -> {
            ShoppingCartInputListener listener = shoppingCartListener.get();
            if(listener!=null && content != null) {
                // Only the identifier is sent; the label itself is not changed by the tap.
                listener.retrievePrice(content.getIdentifier());
            }
        });

    }

    private void addItemsToAmountSpinner(Context context) {
        // The adapter is built on this same list, so a position from choices.indexOf matches the
        // spinner position of the same label.
        choices = amountChoices.getChoices(context);
        amountAdapter = new ArrayAdapter<>(context, R.layout.layout_amount_spinner, choices);
        amountSpinner.setAdapter(amountAdapter);
    }

    private void addSelectAmountListenerToSpinner() {
        amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ShoppingCartInputListener listener = shoppingCartListener.get();
                if(listener!=null && content != null) {
                    // The adapter item at the selected position is a label string, parsed as a
                    // decimal int; a label that is not a number makes parseInt throw
                    // NumberFormatException.
                    String selected = (String) amountAdapter.getItem(position);
                    listener.changeAmount(content.getIdentifier(), Integer.parseInt(selected));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.d(TAG, "selected nothing");
            }
        });
    }

}
