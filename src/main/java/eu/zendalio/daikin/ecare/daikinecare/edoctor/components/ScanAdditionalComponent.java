/*
 * Holds two buttons, manual entry and scan unit, inflated from the layout in init. Callers attach
 * behaviour through the two setters, which pass the listener straight to the button. Only the
 * manual entry button gets the bordered background.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.Resource;

public class ScanAdditionalComponent extends ConstraintLayout {
    private Button manualEntryButton;
    private Button scanUnitButton;

    public ScanAdditionalComponent(Context context) {
        super(context);
        init();
    }

    public void setManualEntryButtonOnClickListener(OnClickListener listener){
        manualEntryButton.setOnClickListener(listener);
    }

    public void setScanUnitButtonOnClickListener(OnClickListener listener){
        scanUnitButton.setOnClickListener(listener);
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.component_scan_additional, this);

        this.manualEntryButton = this.findViewById(R.id.manualEntryButton);
        this.addBorderToButton(manualEntryButton);
        this.scanUnitButton = this.findViewById(R.id.scanUnitButton);
    }

    /**
     * Replaces the view's background with a white fill, a 1 pixel stroke in text90Color and a 2
     * pixel corner radius. GradientDrawable takes these sizes in pixels, so the border does not
     * scale with screen density.
     */
    private void addBorderToButton(View view) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Resource.getColor(R.color.colorWhite));
        background.setStroke(1, Resource.getColor(R.color.text90Color));
        background.setCornerRadius(2f);

        view.setBackground(background );
    }
}
