/*
 * List row that inflates its layout and shows one product range's picture and name. Child views
 * are looked up once in init, so load can be called again to rebind the same row to another range.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.WordUtils;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.ProductRange;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.services.PicassoService;

public class ProductRangeListItem extends LinearLayout {

    ImageView imageRangePicture;
    TextView textRangeName;

    public ProductRangeListItem(Context context) {
        super(context);
        init();
    }

    public ProductRangeListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProductRangeListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_productrange_listitem, this);

        imageRangePicture = findViewById(R.id.imageRangePicture);
        textRangeName = findViewById(R.id.textRangeName);
    }

    /**
     * The range must be non-null. Its name goes through WordUtils.emptyOrValue before display, and
     * its image reference is handed to PicassoService together with the target view.
     */
    public void load(ProductRange productrange) {
        textRangeName.setText(WordUtils.emptyOrValue(productrange.name));
        PicassoService.loadImage(getContext(), productrange.image, imageRangePicture);
    }
}
