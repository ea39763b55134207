/*
 * Fills a reusable header from either a list Installation or a detail InstallationDetail. Both
 * paths set the same text and image views but build the location line and the alerts differently.
 * The status pill's background is chosen from the status string, and a lead installation always
 * gets the lead style. The caller toggles the offline overlay and the register button separately
 * after loading. The arrow can be hidden only through the styled attribute, which is read only by
 * the constructor that takes attributes.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorStarter;
import eu.zendalio.daikin.ecare.daikinecare.general.WordUtils;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.Installation;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationDetail;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.services.PicassoService;

import java.text.SimpleDateFormat;

/**
 * Installation header, showing the product image, product range, status, commissioning date and city of an installation.
 * <p>
 * You can create an instance of this class in your layout.xml file,
 * and fill the UI using an Installation or InstallationDetail object.
 */
public class InstallationHeader extends ConstraintLayout {

    /**
     * Taken from the first attribute of the InstallationHeader styleable; it must be set before
     * init, which uses it once to hide the arrow.
     */
    private boolean hideHeaderArrow = false;

    public InstallationHeader(Context context) {
        super(context);
        init();
    }

    public InstallationHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init so the arrow choice is already known when the layout is
        // inflated.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InstallationHeader);
        hideHeaderArrow = a.getBoolean(0, false);
        a.recycle();
        init();
    }

    /**
     * Both Boolean flags are unboxed, so neither may be null. With showAlerts false both alert
     * views are hidden; otherwise they show only when the recap type is not a success.
     */
    public void load(Installation installation, Boolean showAlertMessage, Boolean showAlerts) {
        product_range.setText(WordUtils.emptyOrValue(installation.product_range));
        PicassoService.loadImage(getContext(), installation.image, image);
        status.setText(installation.getLocalizedStatus(getContext()));
        status.setBackground(getBackgroundForInstallationStatus(installation.status, installation.lead));

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM. yyyy");
        // Without a date the field is left untouched, so it keeps whatever text it already had.
        if (installation.commissioning_date != null) {
            commissionDate.setText(dateFormat.format(installation.commissioning_date));
        }

        String city = installation.city;
        // With a professional name, a dash is appended to the city, giving a line like city -
        // professional; without one no dash is added.
        if(installation.commissioning_professional != null && !installation.commissioning_professional.isEmpty()) {
            city += " - ";
        }

        cityAndProfessional.setText(String.format("%s %s",
                    WordUtils.emptyOrValue(city),
                    WordUtils.emptyOrValue(installation.commissioning_professional)));

        if(!showAlerts) {
            installationAlertDot.setVisibility(GONE);
            installationAlertMessage.setVisibility(GONE);
        }
        else {
            if (!EdoctorStarter.recapTypeIsSuccess(installation.recap_type)) {
                installationAlertDot.setVisibility(VISIBLE);
                installationAlertDot.setContent(installation);
                // When showAlertMessage is false, the message view's visibility is not changed
                // here.
                if (showAlertMessage) {
                    installationAlertMessage.setVisibility(VISIBLE);
                    installationAlertMessage.setContent(installation);
                }
            } else {
                installationAlertDot.setVisibility(GONE);
                installationAlertMessage.setVisibility(GONE);
            }
        }
    }

    /**
     * loads a more complete information header for an installation detail screen
     * @param installationDetail the details of the installation
     */
    public void load(InstallationDetail installationDetail) {
        // Here the product range is an object with its own name and image, unlike the plain text
        // range of the list Installation.
        product_range.setText(installationDetail.product_range.name);
        PicassoService.loadImage(getContext(), installationDetail.product_range.image, image);
        status.setText(installationDetail.getLocalizedStatus(getContext()));
        status.setBackground(getBackgroundForInstallationStatus(installationDetail.status, installationDetail.lead));

        if (installationDetail.commissioning_date != null) {
            SimpleDateFormat format = new SimpleDateFormat("dd MMM. yyyy");
            commissionDate.setText(format.format(installationDetail.commissioning_date));
        }
        // The detail version always shows the dash, even when the city or the professional is
        // missing.
        cityAndProfessional.setText(String.format("%s - %s",
                WordUtils.emptyOrValue(installationDetail.city),
                WordUtils.emptyOrValue(installationDetail.commissioning_professional)));

        // The detail header never shows alerts.
        installationAlertDot.setVisibility(GONE);
        installationAlertMessage.setVisibility(GONE);
    }

    public void availableOffline() {
        downloadedOverlayImageView.setVisibility(VISIBLE);
    }

    public void notAvailableOffline() {
        downloadedOverlayImageView.setVisibility(GONE);
    }

    public void showRegisterButton() {
        registerButton.setVisibility(VISIBLE);
    }

    private ImageView image;
    private TextView product_range;
    private TextView status;
    private TextView commissionDate;
    private TextView cityAndProfessional;


    private ImageView downloadedOverlayImageView;
    private Button registerButton;
    private InstallationAlertDot installationAlertDot;
    private InstallationAlertMessage installationAlertMessage;

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_installation_header, this);
        image = findViewById(R.id.list_item_installation_image);
        product_range = findViewById(R.id.list_item_installation_text_product_range);
        status = findViewById(R.id.list_item_installation_status);
        commissionDate = findViewById(R.id.list_item_installation_ondate);
        cityAndProfessional = findViewById(R.id.list_item_installation_city);
        downloadedOverlayImageView = findViewById(R.id.downloadedOverlayImageView);
        registerButton = findViewById(R.id.registerButton);
        installationAlertDot = findViewById(R.id.installationAlertDot);
        installationAlertMessage = findViewById(R.id.installationAlertMessage);

        ImageView imageView = findViewById(R.id.arrowImageView);

        if(hideHeaderArrow) {
            imageView.setVisibility(GONE);
        }
    }


    /**
     * A lead overrides any status. Registered and requested keep the default registered
     * background; commissioned and any unrecognised status fall through to the commissioned
     * background, e.g. a status of pending gives the commissioned one.
     */
    private Drawable getBackgroundForInstallationStatus(String status, Boolean isLead) {
        int resource = R.drawable.sh_installation_status_bg_registered;

        if (isLead != null && isLead) {
            resource = R.drawable.sh_installation_status_bg_lead;
        } else {
            switch (status) {
                case "registered":
                case "requested":
                    break;
                case "active":
                    resource = R.drawable.sh_installation_status_bg_active;
                    break;
                case "expired":
                    resource = R.drawable.sh_installation_status_bg_expired;
                    break;
                case "unlinked":
                    resource = R.drawable.sh_installation_status_bg_unlinked;
                    break;
                case "refused":
                    resource = R.drawable.sh_installation_status_bg_refused;
                    break;
                case "unpublished":
                    resource = R.drawable.sh_installation_status_bg_unpublished;
                    break;
                case "invalid":
                    resource = R.drawable.sh_installation_status_bg_invalid;
                    break;
                case "commissioned":
                default:
                    resource = R.drawable.sh_installation_status_bg_commissioned;
                    break;
            }
        }

        return ResourcesCompat.getDrawable(getResources(), resource, null);
    }
}
