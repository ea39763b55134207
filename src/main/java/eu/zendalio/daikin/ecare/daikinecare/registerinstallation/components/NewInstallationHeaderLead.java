/*
 * Header view for an installation in progress that shows a product range's image and name,
 * together with the status, commissioning date and location from a HeaderLeadData. init inflates
 * the layout and caches the five child views once per construction, so load can be called
 * repeatedly to refill them. The image goes through PicassoService, while every text field is set
 * directly from the two arguments.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.ProductRange;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.services.PicassoService;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.HeaderLeadData;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class NewInstallationHeaderLead extends LinearLayout {

    ImageView installationImage;
    TextView textProductRange;
    TextView textStatus;
    TextView textCreatedOn;
    TextView textLocation;


    public NewInstallationHeaderLead(Context context) {
        super(context);
        init();
    }

    public NewInstallationHeaderLead(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewInstallationHeaderLead(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The cached views are used by load without null checks, so the inflated layout must contain
     * each of these ids.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_newinstallation_header_lead, this);

        installationImage = findViewById(R.id.installationImage);
        textProductRange = findViewById(R.id.textProductRange);
        textStatus = findViewById(R.id.textStatus);
        textCreatedOn = findViewById(R.id.textCreatedOn);
        textLocation = findViewById(R.id.textLocation);

    }

    /**
     * Both arguments must be non-null, because their fields are read without checks. Status and
     * range name are shown as given. With a professional name the location reads "name, city";
     * without one only the city is shown.
     */
    public void load(ProductRange productRange, HeaderLeadData headerLeadData) {
        // image
        PicassoService.loadImage(getContext(), productRange.image, installationImage);

        // status
        textStatus.setText(headerLeadData.localized_status);

        // created on
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM. yyyy", Locale.getDefault());
        // A missing commissioning date clears the field, so no text from an earlier load remains.
        // Otherwise the date renders as two-digit day, abbreviated month name followed by a
        // literal period, and four-digit year, in the device locale, inside the created-on string
        // resource.
        if (headerLeadData.commissioning_date != null)
            textCreatedOn.setText(String.format(getContext().getString(R.string.new_installation_header_created_on), dateFormat.format(headerLeadData.commissioning_date)));
        else
            textCreatedOn.setText("");

        // product range name
        textProductRange.setText(productRange.name);

        // location
        if (headerLeadData.commissioning_professional != null)
            textLocation.setText(String.format("%s, %s", headerLeadData.commissioning_professional, headerLeadData.city));
        else
            textLocation.setText(headerLeadData.city);
    }
}
