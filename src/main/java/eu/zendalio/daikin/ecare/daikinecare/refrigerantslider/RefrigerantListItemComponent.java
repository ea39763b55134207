/*
 * Draws one row of the refrigerant list: a label plus a check image, in either a selected or an
 * unselected style. setData picks the style by comparing the row's position with the selected
 * position. The list screens also call select and deselect directly on tap, so rows change at once
 * without rebinding.
 */
package eu.zendalio.daikin.ecare.daikinecare.refrigerantslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.customfontcontrols.RegularFontTextView;

public class RefrigerantListItemComponent extends ConstraintLayout {
    private RegularFontTextView labelTextView;
    private ImageView selectedImageView;

    public RefrigerantListItemComponent(Context context) {
        super(context);
        init(context);
    }

    public RefrigerantListItemComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefrigerantListItemComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * For example, position 2 with selectedPosition 2 is drawn selected, and any other position is
     * drawn plain; the plain case also resets a recycled row that was selected before.
     */
    public void setData(String label, int position, int selectedPosition) {
        labelTextView.setText(label);

        if (position == selectedPosition) {
            select();
        } else {
            deselect();
        }
    }

    /**
     * Hides the check mark and restores the white background and the section header text color.
     */
    public void deselect() {
        selectedImageView.setVisibility(GONE);
        setBackgroundColor(getResources().getColor(android.R.color.white));
        labelTextView.setTextColor(getResources().getColor(R.color.colorSectionHeader));
    }

    public void select() {
        selectedImageView.setVisibility(VISIBLE);
        setBackgroundColor(getResources().getColor(R.color.colorSelectedRefrigantBackgroundColor));
        labelTextView.setTextColor(getResources().getColor(R.color.colorSelectedRefrigerantColor));
    }

    /**
     * Caches the two child views that select and deselect restyle; every constructor runs this
     * before any other call.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.component_refrigerant_list_item, this);
        labelTextView = findViewById(R.id.labelTextView);
        selectedImageView = findViewById(R.id.selectedImageView);
    }
}
