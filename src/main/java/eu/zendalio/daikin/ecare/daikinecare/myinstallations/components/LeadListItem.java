/*
 * Custom LinearLayout that shows one installation as a list item with an image, the product range
 * name and a location line. init inflates the item layout and looks up the three child views. load
 * fills them from an Installation and can be called again to rebind the same view to other data.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.Installation;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.services.PicassoService;

public class LeadListItem extends LinearLayout {

    ImageView imageRangePicture;
    TextView textProductName;
    TextView textLocation;

    public LeadListItem(Context context) {
        super(context);
        init();
    }

    public LeadListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LeadListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Initialize the view
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_installation_lead_listitem, this);

        // These lookups run once per instance, so load must only be called after a constructor has
        // run init.
        imageRangePicture = findViewById(R.id.imageRangePicture);
        textProductName = findViewById(R.id.textProductName);
        textLocation = findViewById(R.id.textLocation);
    }

    /**
     * Populate the data for this installation
     * 
     * @param installation The installation
     */
    public void load(Installation installation) {

        // Set the image
        PicassoService.loadImage(getContext(), installation.image, imageRangePicture);

        // Set the range product name
        textProductName.setText(installation.product_range);

        // Set the location text
        if (installation.commissioning_professional != null) {
            // With a commissioning professional, the line reads professional, comma, city: "A" and
            // "B" give "A, B". A null city prints as "null" in this branch but is passed straight
            // to setText in the other.
            textLocation.setText(String.format("%s, %s", installation.commissioning_professional, installation.city));
        } else {
            textLocation.setText(installation.city);
        }
    }
}
