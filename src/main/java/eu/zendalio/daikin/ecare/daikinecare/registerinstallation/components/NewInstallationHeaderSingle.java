/*
 * Single header view showing an image, a title line and a subtitle line. load fills it from a
 * product range, using a fixed title resource and the range name as subtitle. The setters let
 * callers supply any title, subtitle and drawable instead. The title lives in textSolutionType and
 * the subtitle in textProductRange, so those view names do not match the roles they serve.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.ProductRange;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.services.PicassoService;

public class NewInstallationHeaderSingle extends LinearLayout {

    ImageView installationImage;
    TextView textProductRange;
    TextView textSolutionType;

    public NewInstallationHeaderSingle(Context context) {
        super(context);
        init();
    }

    public NewInstallationHeaderSingle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewInstallationHeaderSingle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_newinstallation_header_single, this);

        installationImage = findViewById(R.id.installationImage);
        textProductRange = findViewById(R.id.textProductRange);
        textSolutionType = findViewById(R.id.textSolutionType);
    }

    /**
     * Forces the subtitle visible, then sets the image, the fixed title and the range name. The
     * range must be non-null.
     */
    public void load(ProductRange productRange) {
        textProductRange.setVisibility(VISIBLE);
        // image
        PicassoService.loadImage(getContext(), productRange.image, installationImage);

        // solution type
        textSolutionType.setText(R.string.product_range);

        // product range name
        textProductRange.setText(productRange.name);
    }

    /**
     * Overwrites the title line, including the fixed text that load puts there.
     */
    public void setTitle(String title) {
        textSolutionType.setText(title);
    }

    /**
     * Overwrites the subtitle line, which load otherwise fills with the range name.
     */
    public void setSubtitle(String subtitle) {
        textProductRange.setText(subtitle);
    }

    /**
     * Switches the image to wrap the drawable's own size and gives it an end margin. The cast
     * assumes the image's layout params are margin params, which depends on its parent layout in
     * the inflated file.
     */
    public void setImage(Drawable drawable) {
        installationImage.setImageDrawable(drawable);
        installationImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        installationImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        float density = getContext().getResources().getDisplayMetrics().density;
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) installationImage.getLayoutParams();
        // 14 dp converted to pixels and truncated: a density of 2.0 gives 28 px, and 1.5 gives 21
        // px.
        marginParams.setMarginEnd((int) (14 * density));
    }

    /**
     * Returns whatever subtitle text is currently shown, whether it came from load or from
     * setSubtitle.
     */
    public String getSubtitle() {
        return textProductRange.getText().toString();
    }
}
