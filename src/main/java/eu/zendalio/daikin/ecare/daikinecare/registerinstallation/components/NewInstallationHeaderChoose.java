/*
 * Custom LinearLayout header that inflates its own layout, shows how many product ranges are
 * available and forwards taps on its image to a scanner-handling activity. The owner assigns
 * codeScannerActivity so that taps do something, and calls load with a list to fill the count
 * text. That text comes from a format string resource, with the list size as its only argument.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.ProductRange;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.interfaces.CodeScannerHandlerActivity;

import java.util.ArrayList;

public class NewInstallationHeaderChoose extends LinearLayout {

    /**
     * Null until the owner assigns it. The click listener checks for null, so taps made before
     * assignment are silently ignored.
     */
    public CodeScannerHandlerActivity codeScannerActivity;

    ImageView imageStartChoosingProductRange;
    TextView textProductRangeCountDescription;
    ArrayList<ProductRange> productRanges;

    public NewInstallationHeaderChoose(Context context) {
        super(context);
        init();
    }

    public NewInstallationHeaderChoose(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewInstallationHeaderChoose(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout with this view as root, caches the description text and wires the image
     * tap to startChooseProductRange. That tap is the only action this header offers.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_newinstallation_header_choose, this);

        textProductRangeCountDescription = findViewById(R.id.textProductRangeCountDescription);
        imageStartChoosingProductRange = findViewById(R.id.imageStartChoosingProductRange);
        imageStartChoosingProductRange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (codeScannerActivity != null) {
                    codeScannerActivity.startChooseProductRange();
                }
            }
        });
    }

    /**
     * The list must be non-null, since its size is read directly. An empty list shows a count of
     * 0, and a list of three ranges passes 3 into the string's format slot.
     */
    public void load(ArrayList<ProductRange> productRanges) {
        this.productRanges = productRanges;
        int count = productRanges.size();
        textProductRangeCountDescription.setText(String.format(getResources().getString(R.string.n_possible_product_ranges), count));
    }
}
