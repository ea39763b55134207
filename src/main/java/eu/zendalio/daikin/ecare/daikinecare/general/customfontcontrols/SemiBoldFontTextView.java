package eu.zendalio.daikin.ecare.daikinecare.general.customfontcontrols;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the semibold Myriad Pro face.
 */
public class SemiBoldFontTextView extends AppCompatTextView {

    public SemiBoldFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TypefaceUtil.getSemiboldFont());
    }
}
